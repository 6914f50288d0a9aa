/*
 * Shows one ticket, taken either from the intent's Parcelable extra or fetched by the id in the
 * first path segment of the intent's data URI. onCreate reads the extras and finishes at once when
 * it has neither a ticket nor both an id and a session. Otherwise it sets up the toolbar and the
 * flipper and then either binds the ticket directly or calls fetchTicket. fetchTicket shows the
 * loading page; on success it resets mUsed from the response before binding, and on failure it
 * shows the error page, whose text retries the fetch when tapped. bindTicket fills the text views,
 * renders the QR code and switches to the content page.
 */
package pt.android.fcporto.member.tickets;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import net.glxn.qrgen.android.QRCode;

import java.io.ByteArrayOutputStream;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.member.MemberClient;
import pt.android.fcporto.member.card.QRCodeActivity;
import pt.android.fcporto.models.Fixture;
import pt.android.fcporto.models.LoginResponseModel;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.models.Ticket;
import pt.android.fcporto.utils.UserUtils;
import pt.android.fcporto.utils.Utils;

/**
 * One ticket: match, date, seat, serial key and its QR code (drawn from the serial key, so it also
 * works offline; a tap shows it full screen). Opened with the Ticket extra (plus used/offline
 * flags) or with fcporto://3/{ticketId}, which loads the ticket for the signed-in user.
 */
public class TicketDetailsActivity extends SuperActivity {

    /**
     * Intent extra keys: callers put the Ticket under BUNDLE_TICKET and the two flags under the
     * other keys, and each flag defaults to false when absent.
     */
    public static final String BUNDLE_TICKET = "bundle_ticket_data";
    public static final String BUNDLE_IS_TICKET_USED = "bundle_is_ticket_used";
    public static final String BUNDLE_TICKET_OFFLINE = "bundle_ticket_offline";

    /**
     * Child indexes passed to setDisplayedChild, so they must follow the order of the flipper's
     * children in the layout.
     */
    private static final int FLIPPER_LOADING = 0;
    private static final int FLIPPER_ERROR = 1;
    private static final int FLIPPER_CONTENT = 2;

    private ViewFlipper mFlipper;
    private TextView mErrorText;
    /**
     * Set only from the URI path and read only by fetchTicket, which runs only when no Ticket
     * extra was given.
     */
    private String mTicketId;
    /**
     * Starts from the extra and is overwritten by a fetched ticket's state; bindTicket reads it
     * for the state label, the QR dimming and the tap handler.
     */
    private boolean mUsed;
    private boolean mOffline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_details);

        Ticket ticket = getIntent().getParcelableExtra(BUNDLE_TICKET);
        mUsed = getIntent().getBooleanExtra(BUNDLE_IS_TICKET_USED, false);
        mOffline = getIntent().getBooleanExtra(BUNDLE_TICKET_OFFLINE, false);
        Uri uri = getIntent().getData();
        if (ticket == null && uri != null && !uri.getPathSegments().isEmpty()) {
            mTicketId = uri.getPathSegments().get(0);
        }
        // Without a ticket extra, both an id and a session are needed, because fetchTicket reads
        // the session's access token; the return keeps the rest of onCreate from running on a
        // finishing activity.
        if (ticket == null && (TextUtils.isEmpty(mTicketId) || UserUtils.getSessionData() == null)) {
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.ticket_details_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mFlipper = findViewById(R.id.ticket_details_flipper);
        mErrorText = findViewById(R.id.ticket_details_error);
        // The error text doubles as a retry button that repeats the same fetch.
        mErrorText.setOnClickListener(v -> fetchTicket());

        if (ticket != null) {
            bindTicket(ticket);
        } else {
            fetchTicket();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts like back and returns to whatever opened this screen.
        onBackPressed();
        return true;
    }

    private void fetchTicket() {
        // The loading page goes up first, so a retry from the error page hides the old message
        // while the request runs.
        mFlipper.setDisplayedChild(FLIPPER_LOADING);
        LoginResponseModel session = UserUtils.getSessionData();
        MemberClient.getInstance().getTicketDetails(mTicketId, session.getAccessToken(), "sport_class,sport,icon")
                .enqueue(new TargaryanCallback<BaseModel<Ticket>>() {
                    @Override
                    public void onSuccess(BaseModel<Ticket> response) {
                        // The reply can arrive after the user has left, so views of a finishing or
                        // destroyed activity are left alone.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // A reply without data goes through onFailure with a new ResponseError, so
                        // the user gets the error page and its retry.
                        if (response.getData() == null) {
                            onFailure(new ResponseError());
                            return;
                        }
                        // A fetched ticket counts as used only if it has a match and the API marks
                        // it used; the value from the extra is discarded.
                        mUsed = response.getData().getMatch() != null && response.getData().isUsed();
                        bindTicket(response.getData());
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // Network errors get their own message, and every other kind gets the
                        // generic one.
                        mErrorText.setText(error.isNetworkError() ? R.string.error_network : R.string.error_generic);
                        mFlipper.setDisplayedChild(FLIPPER_ERROR);
                    }
                });
    }

    private void bindTicket(Ticket ticket) {
        Fixture match = ticket.getMatch();
        // Match details are optional, and each line is set only when its source data exists.
        if (match != null) {
            if (match.getCompetition() != null) {
                setText(R.id.ticket_details_competition, match.getCompetition().getName());
            }
            if (match.getHomeTeam() != null && match.getAwayTeam() != null) {
                setText(R.id.ticket_details_match, getString(R.string.ticket_details_match,
                        match.getHomeTeam().getShortName(), match.getAwayTeam().getShortName()));
            }
            // Example: a formatted day D and hour H are shown as "D H", joined by a single space.
            setText(R.id.ticket_details_date, match.getFormattedMatchDay(this, true) + " " + match.getMatchHour(this));
        }
        // Door, sector, row and seat are passed as format arguments in that order, so the string
        // resource's placeholders must follow it.
        setText(R.id.ticket_details_seat, getString(R.string.ticket_details_seat,
                ticket.getDoor(), ticket.getSector(), ticket.getRow(), ticket.getSeat()));
        setText(R.id.ticket_details_serial, ticket.getSerialKey());

        TextView state = findViewById(R.id.ticket_details_state);
        // The label shows when the ticket is used or offline; when both are true, the used text
        // wins.
        state.setVisibility(mUsed || mOffline ? View.VISIBLE : View.GONE);
        state.setText(mUsed ? R.string.ticket_details_used : R.string.ticket_details_offline);

        ImageView qrCode = findViewById(R.id.ticket_details_qrcode);
        // Without a serial key, no QR code is drawn and the image gets no click handler.
        if (!TextUtils.isEmpty(ticket.getSerialKey())) {
            // Encodes the serial key as UTF-8 into a 500 by 500 image with a one-module margin and
            // the lowest error correction level, L.
            ByteArrayOutputStream stream = QRCode.from(ticket.getSerialKey())
                    .withHint(EncodeHintType.MARGIN, 1)
                    .withSize(500, 500)
                    .withCharset("UTF-8")
                    .withErrorCorrection(ErrorCorrectionLevel.L)
                    .stream();
            // Rebuilds a Bitmap from the encoded bytes; stream.size() equals the length of the
            // array it returns.
            Bitmap bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
            qrCode.setImageBitmap(bitmap);
            // A used ticket no longer opens the gates, so its code is dimmed and not enlarged.
            qrCode.setAlpha(mUsed ? 0.3f : 1f);
            if (!mUsed) {
                // The lambda captures this bitmap, so the full-screen view reuses it without
                // encoding the code again.
                qrCode.setOnClickListener(v -> openQRCode(ticket, bitmap));
            }
        }
        // The content page is shown whether or not a QR code was drawn.
        mFlipper.setDisplayedChild(FLIPPER_CONTENT);
        // The screen-view label is the ticket detail label followed by the ticket id.
        GAnalytics.sendScreenView(GAnalytics.PV_LABEL_TICKETS_DETAIL + ticket.getId());
    }

    private void openQRCode(Ticket ticket, Bitmap bitmap) {
        Intent intent = new Intent(this, QRCodeActivity.class);
        // The bitmap travels to QRCodeActivity as a base64 string extra.
        intent.putExtra(QRCodeActivity.IMAGE_BASE64, Utils.encodeTobase64(bitmap));
        // The source label is the detail label, the ticket id and the QR suffix, joined in that
        // order.
        intent.putExtra(QRCodeActivity.IMAGE_FROM, GAnalytics.PV_LABEL_TICKETS_DETAIL + ticket.getId()
                + GAnalytics.PV_LABEL_TICKETS_QRCODE_SUFFIX);
        startActivity(intent);
    }

    /**
     * Every id passed here must name a TextView in this layout, or the cast throws.
     */
    private void setText(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text);
    }
}
