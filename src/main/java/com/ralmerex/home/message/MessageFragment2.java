/*
 * Shows messages in a ListView through a MessageAdapter. createLoader fills the messages field
 * with five sample entries and reports SUCCESS. createSuccessView then passes that list to the
 * adapter, so createLoader must run first or messages is still null when it is handed over.
 */
package com.ralmerex.home.message;

import android.view.View;
import android.widget.ListView;

import com.ralmerex.adapter.MessageAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.model.MessageXt;
import com.ralmerex.myview.LoadPageView;
import com.example.online.LoadPageFragment;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment2 extends LoadPageFragment {
   private ListView listView;
   private MessageAdapter adapter;
   private List<MessageXt> messages;
@Override
protected View createSuccessView() {
	View body=AppUtils.inflateLayout(R.layout.fragment_message_xtxx);
	listView=(ListView) body.findViewById(R.id.content_view);
	adapter=new MessageAdapter(getActivity());
	listView.setAdapter(adapter);
	adapter.setData(messages);
	return body;
}

@Override
protected LoadPageView.LoadState createLoader() {
	loadMessages();
	return LoadPageView.LoadState.SUCCESS;
}

private void loadMessages() {
	// Builds a new list on every call: ids 0 to 4, each title ending in its index, and the same
	// fixed date string.
	messages=new ArrayList<MessageXt>();
	for(int i=0;i<5;i++){
		messages.add(new MessageXt(i, "标题"+i, "2015-10-02"));
	}
}
}
