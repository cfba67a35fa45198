/*
 * Lists articles, each row showing the title and creation time of an ArticleInfo. setData replaces
 * the list and refreshes the view at once. A null list shows no rows.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.model.ArticleInfo;

import java.util.List;

/**
 * Articles: the title and the date of each.
 */
public class ArticleAdapter extends BaseAdapter {

	private Context context;
	private List<ArticleInfo> articles;

	public ArticleAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<ArticleInfo> articles) {
		this.articles = articles;
		// Because of this refresh, callers need not call notifyDataSetChanged after setting the
		// data.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return articles == null ? 0 : articles.size();
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated with parent only for its layout params and is not attached. Later
		// binds reuse the holder kept in the tag and only reset the two texts.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.article_item, parent, false);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.tvArticleTitle);
			holder.timeText = (TextView) convertView.findViewById(R.id.tvArticleTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ArticleInfo article = articles.get(position);
		holder.titleText.setText(article.getCtitle());
		holder.timeText.setText(article.getCreate_time());
		return convertView;
	}

	/**
	 * Keeps the two text views of a row, so findViewById runs only when the row is created.
	 */
	class ViewHolder {
		TextView titleText;
		TextView timeText;
	}
}
