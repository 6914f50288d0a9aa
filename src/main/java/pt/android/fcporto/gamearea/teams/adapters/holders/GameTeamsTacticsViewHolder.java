/*
 * Loads a tactics board image from a URL into a single ImageView using Glide, with a football
 * field drawable as the placeholder while the request runs.
 */
package pt.android.fcporto.gamearea.teams.adapters.holders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import pt.android.fcporto.R;

public class GameTeamsTacticsViewHolder extends GameTeamsViewHolder {

    private final ImageView tacticsBoard;

    public GameTeamsTacticsViewHolder(View itemView) {
        super(itemView);
        this.tacticsBoard = itemView.findViewById(R.id.tactics_board);
    }

    public void bind(String imageUrl) {
        Context context = itemView.getContext();
        // This anonymous target overrides onResourceReady to set the drawable directly, so any
        // transition Glide passes in is never run.
        Target<Drawable> target = new DrawableImageViewTarget(tacticsBoard) {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                tacticsBoard.setImageDrawable(resource);
            }
        };

        // Glide.with(context) ties the request to the lifecycle of the item view's context. Each
        // bind starts a new request for the URL it is given.
        Glide.with(context)
                .load(imageUrl)
                .placeholder(R.drawable.football_field)
                .into(target);
    }

}
