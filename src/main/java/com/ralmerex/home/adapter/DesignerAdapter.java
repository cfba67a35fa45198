/*
 * Feeds a RecyclerView with designer rows. When load-more is on and there is at least one row, a
 * single footer follows them and drives paging. Binding the footer in its loading state calls
 * OnLoadMoreListener once. appendData, loadMoreEnd and loadMoreFailed report the outcome, and each
 * of them clears the loading flag. setData replaces the rows and restarts the footer at loading.
 * Call taps go to the context when it implements OnPhoneClickListener.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.model.Designer;
import com.ralmerex.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * Designers with a call button, and, when load-more is open, a footer row: the loading view
 * (shown when the end of the list is reached; it asks the load-more listener for the next page),
 * the failed view (tap to ask again) or the end view. The context is the phone-click listener.
 */
public class DesignerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_FOOTER = 1;

	/**
	 * Footer states. footerState picks which of the three layout ids bindFooter inflates.
	 */
	private static final int FOOTER_LOADING = 0;
	private static final int FOOTER_FAILED = 1;
	private static final int FOOTER_END = 2;

	private Context context;
	/**
	 * The adapter's own list: the constructor and setData copy the given elements into it, so
	 * later changes to the caller's list don't show here.
	 */
	private List<Designer> designers = new ArrayList<Designer>();
	private boolean openLoadMore;
	/**
	 * Layout ids for the footer states. A state whose id is left at 0 shows an empty footer.
	 */
	private int loadingView;
	private int failedView;
	private int endView;
	private int footerState = FOOTER_LOADING;
	/**
	 * True from the onLoadMore call until a result method runs. It stops repeated rebinds of the
	 * footer from asking again.
	 */
	private boolean loading;
	/**
	 * Set by a tap on the failed footer. The next onLoadMore call consumes it as isReload.
	 */
	private boolean reload;
	private OnLoadMoreListener loadMoreListener;
	private OnPhoneClickListener phoneClickListener;

	public DesignerAdapter(Context context, List<Designer> designers, boolean openLoadMore) {
		this.context = context;
		if (designers != null) {
			this.designers.addAll(designers);
		}
		this.openLoadMore = openLoadMore;
		if (context instanceof OnPhoneClickListener) {
			phoneClickListener = (OnPhoneClickListener) context;
		}
	}

	public interface OnPhoneClickListener {
		void onPhoneClick(String phone);
	}

	/**
	 * Asked for the next page; isReload is true when the user taps the failed view.
	 */
	public interface OnLoadMoreListener {
		void onLoadMore(boolean isReload);
	}

	public void setLoadingView(int layoutId) {
		loadingView = layoutId;
	}

	public void setFailedView(int layoutId) {
		failedView = layoutId;
	}

	public void setEndView(int layoutId) {
		endView = layoutId;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	public void setData(List<Designer> list) {
		designers.clear();
		if (list != null) {
			designers.addAll(list);
		}
		loading = false;
		footerState = FOOTER_LOADING;
		notifyDataSetChanged();
	}

	public void appendData(List<Designer> list) {
		if (list != null) {
			designers.addAll(list);
		}
		// footerState is left as is. After a page, the footer stays in loading and asks for the
		// next page when it is bound again.
		loading = false;
		notifyDataSetChanged();
	}

	/**
	 * No more pages: the footer shows the end view.
	 */
	public void loadMoreEnd() {
		loading = false;
		footerState = FOOTER_END;
		notifyDataSetChanged();
	}

	/**
	 * The page asked for did not come: the footer shows the failed view.
	 */
	public void loadMoreFailed() {
		loading = false;
		footerState = FOOTER_FAILED;
		notifyDataSetChanged();
	}

	private boolean hasFooter() {
		// An empty list gets no footer, so an empty first page never triggers load-more. With 10
		// designers and load-more on, the count is 11 and position 10 is the footer.
		return openLoadMore && designers.size() > 0;
	}

	@Override
	public int getItemCount() {
		return designers.size() + (hasFooter() ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		return position < designers.size() ? TYPE_ITEM : TYPE_FOOTER;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_FOOTER) {
			// The footer is a bare FrameLayout whose content is swapped on each bind, so one
			// holder serves all three states.
			FrameLayout footer = new FrameLayout(context);
			footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return new FooterHolder(footer);
		}
		View view = LayoutInflater.from(context).inflate(R.layout.designer_item, parent, false);
		return new ItemHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof FooterHolder) {
			bindFooter((FooterHolder) holder);
			return;
		}
		ItemHolder itemHolder = (ItemHolder) holder;
		final Designer designer = designers.get(position);
		itemHolder.nameText.setText(designer.getName());
		itemHolder.phoneText.setText(designer.getPhone());
		ImageLoader2.loadImage(context, designer.getAvatar(), itemHolder.avatarImage);
		itemHolder.callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (phoneClickListener != null) {
					phoneClickListener.onPhoneClick(designer.getPhone());
				}
			}
		});
	}

	private void bindFooter(FooterHolder holder) {
		FrameLayout footer = (FrameLayout) holder.itemView;
		footer.removeAllViews();
		// End and failed map to their own layouts; any other state, that is loading, uses
		// loadingView.
		int layoutId = footerState == FOOTER_END ? endView : footerState == FOOTER_FAILED ? failedView : loadingView;
		if (layoutId != 0) {
			LayoutInflater.from(context).inflate(layoutId, footer, true);
		}
		if (footerState == FOOTER_FAILED) {
			footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Switching back to loading and refreshing rebinds the footer, and that rebind
					// calls onLoadMore(true).
					footerState = FOOTER_LOADING;
					reload = true;
					notifyDataSetChanged();
				}
			});
		} else {
			// Cleared in the other states, so the footer is no longer tappable once it shows
			// loading or end.
			footer.setOnClickListener(null);
		}
		// Reaching the loading footer asks for the next page, once until the page comes.
		if (footerState == FOOTER_LOADING && !loading && loadMoreListener != null) {
			loading = true;
			// reload is read and reset before the call, so only this one request is marked as a
			// reload.
			boolean isReload = reload;
			reload = false;
			loadMoreListener.onLoadMore(isReload);
		}
	}

	static class ItemHolder extends RecyclerView.ViewHolder {
		ImageView avatarImage;
		TextView nameText;
		TextView phoneText;
		Button callButton;

		ItemHolder(View view) {
			super(view);
			avatarImage = (ImageView) view.findViewById(R.id.ivAvatar);
			nameText = (TextView) view.findViewById(R.id.tvName);
			phoneText = (TextView) view.findViewById(R.id.tvPhone);
			callButton = (Button) view.findViewById(R.id.btnCall);
		}
	}

	static class FooterHolder extends RecyclerView.ViewHolder {
		FooterHolder(View view) {
			super(view);
		}
	}
}
