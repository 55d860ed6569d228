/*
 * Feeds a ListView of questions whose rows alternate between two layouts by position, with even
 * rows blue and odd rows white, each showing the question text. The constructor copies the given
 * items into the adapter's own list, so later changes go through add, addAll and clearAllQuestions
 * rather than the caller's list, and none of these notifies the list. getItemViewType returns the
 * same parity that getView tests when inflating, which lets recycled rows keep their colour.
 */
package com.beldatix.astrosolutions.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldatix.astrosolutions.R;
import com.beldatix.astrosolutions.database.model.QuestionsList;

import java.util.ArrayList;
import java.util.List;

public class PreshanAdapter extends BaseAdapter {

	private Activity activity;

	/**
	 * Final and created here, so it is never null and the null checks in getCount and getItem
	 * always take the first branch.
	 */
	private final List<QuestionsList> questionsLists  = new ArrayList<>();
	
	private String TAG = PreshanAdapter.class.toString();

	public PreshanAdapter(Activity activity, List<QuestionsList> questionsLists) {
		this.activity = activity;
		// Copies the entries; a null argument makes addAll throw NullPointerException.
		this.questionsLists.addAll(questionsLists);
	}

	@Override
	public int getCount() {
		if(questionsLists!=null)
			return questionsLists.size();
		else
			return 0;
	}

	@Override
	public QuestionsList getItem(int position) {
		if(questionsLists!=null)
			return questionsLists.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public int getViewTypeCount() { return 2; }

	/**
	 * Example: position 4 gives type 0 and the blue layout, position 7 gives type 1 and the white
	 * layout.
	 */
	@Override
	public int getItemViewType(int position) { return position % 2 == 0 ? 0 : 1; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		
		ViewHolder holder = null;
		QuestionsList questionsItem = getItem(position);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			if (position % 2 == 0) {
				convertView = inflater.inflate(R.layout.list_item_blue_preshan, null);
				holder = createViewHolder(convertView);
				convertView.setTag(holder);
			}
			else {
				convertView = inflater.inflate(R.layout.list_item_white_preshan, null);
				holder = createViewHolder(convertView);
				convertView.setTag(holder);
			}
				
		} else {
			// Because view types follow parity, a recycled row handed back for this position
			// already has the colour this position needs.
			if (convertView.getTag().getClass().equals(ViewHolder.class)) {
				holder = (ViewHolder) convertView.getTag();
			}
		}
		String questionMessage = questionsItem.getQuestion();

		// A null question leaves the previous text in a recycled row.
		if (questionMessage != null) {
			holder.questionDesc.setText(questionMessage);
		}
		
		return convertView;
	}

	public void add(QuestionsList questionsList) { questionsLists.add(questionsList); }

	public void clearAllQuestions(){ questionsLists.clear(); }

	public void addAll(List<QuestionsList> questionsListList) { questionsLists.addAll(questionsListList); }

	private ViewHolder createViewHolder(View v) {
		ViewHolder holder = new ViewHolder();
		holder.questionDesc = v.findViewById(R.id.questionDesc);
		return holder;
	}

	private static class ViewHolder {
		public TextView questionDesc;
	}
}
