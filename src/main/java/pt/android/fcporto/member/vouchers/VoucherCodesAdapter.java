/*
 * Supplies one pager page per CodeType, each a VoucherCodeView sharing the same serial key and
 * click listener. Each page is an inflated view that is returned as its own key object.
 */
package pt.android.fcporto.member.vouchers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import pt.android.fcporto.R;

public class VoucherCodesAdapter extends PagerAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private final String mSerialKey;
	private final VoucherCodeView.OnCodeClickListener mCodeClickListener;

	public VoucherCodesAdapter(Context context, VoucherCodeView.OnCodeClickListener codeClickListener, final String serialKey) {
		mContext = context;
		mSerialKey = serialKey;
		mCodeClickListener = codeClickListener;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// One page per enum constant, which is currently one.
		return VoucherCodeView.CodeType.values().length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the inflated view itself as the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View itemView = mLayoutInflater.inflate(R.layout.voucher_code_pager_item, container, false);
		VoucherCodeView codeView = (VoucherCodeView) itemView.findViewById(R.id.code);
		codeView.setCodeClickListener(mCodeClickListener);

		// Only the first page is given a code, so any other page would show the layout's default
		// content.
		if (position == 0) {
			codeView.setCode(mSerialKey, VoucherCodeView.CodeType.BARCODE);
		}

		container.addView(itemView);
		return itemView;
	}
}
