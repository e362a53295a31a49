/*
 * Shows a list of Model objects as list_item_model rows, each with a name and an edit button. The
 * button's background is a green circle when model.isAdded() is true and an amber circle
 * otherwise. Tapping the button opens AddModelActivity with the model passed under the key
 * "model". A null or empty list is shown as no rows.
 */
package com.belrorio.randomteamgenerator.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrorio.randomteamgenerator.AddModelActivity;
import com.belrorio.randomteamgenerator.R;
import com.belrorio.randomteamgenerator.model.Model;
import com.belrorio.randomteamgenerator.util.Globals;

import java.util.List;

public class ListModelsAdapter 
extends BaseAdapter{

	public static final String TAG = ListModelsAdapter.class.getSimpleName();

	/**
	 * Held as given, not copied; null is treated as an empty list by the count and item methods.
	 */
	private List<Model> mItems;

	private LayoutInflater mInflater;
	private Context mContext;

	private Resources res;

	/**
	 * Caches the row's child views through setTag, so recycled rows are bound without repeated
	 * findViewById calls.
	 */
	static class ViewHolder {
		
		TextView tName;
		TextView tDescription;

		ImageButton bEdit;
		
	}

	public ListModelsAdapter(Context context, List<Model> list) {

		setItems(list);
		mInflater = LayoutInflater.from(context);
		this.mContext = context;

		res = context.getResources();
		
	}

	@Override
	public int getCount() {

		if ((getItems() != null) && (!getItems().isEmpty())) {
			return getItems().size();
		} else {
			return 0;
		}

	}

	@Override
	public Model getItem(int position) {

		if ((getItems() != null) && (!getItems().isEmpty())) {
			// A position outside a non-empty list throws IndexOutOfBoundsException from List.get.
			return getItems().get(position);
		} else {

			return null;
		}		

	}

	@Override
	public long getItemId(int position) {
		
		if ((getItems() != null) && (!getItems().isEmpty())) {
			return getItems().get(position).getId();
		} else {
			// With no items the position stands in as the id.
			return position;
		}
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder ;
		if (convertView == null) {
			// The row is inflated without attaching it, because the ListView adds it itself.
			convertView = mInflater.inflate(R.layout.list_item_model, parent, false);
			holder = new ViewHolder();
			
			holder.tName = convertView.findViewById(R.id.tName);
			holder.tDescription= convertView.findViewById(R.id.tDescription);

			holder.bEdit = convertView.findViewById(R.id.bEdit);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Model model = getItem(position);
		if (model != null) {

			holder.tName.setText(model.getName());
			holder.tName.setVisibility(Globals.isValidValue(model.getName()) ? View.VISIBLE : View.GONE);


			// A fresh listener replaces the one left on a recycled row, so the button always edits
			// the model now shown.
			holder.bEdit.setOnClickListener(new EditListener(model));
			holder.bEdit.setBackgroundResource(getIndicatorBackgroundResource(model.isAdded(), mContext));
			holder.bEdit.setImageResource(res.getIdentifier("ic_edit_white_18dp", "mipmap",
					mContext.getPackageName()));
			
			// Keeps the focusable button from taking over clicks meant for the ListView row.
			holder.bEdit.setFocusable(false);

		}

		return convertView;
	}

	public List<Model> getItems() {
		return mItems;
	}

	public void setItems(List<Model> items) {
		this.mItems = items;
	}
	
	/**
	 * Returns the id of "green_500_circle_drawable" when isItemEnabled is true and of
	 * "amber_500_circle_drawable" otherwise, or 0 if getIdentifier finds no drawable of that name.
	 */
	public int getIndicatorBackgroundResource(boolean isItemEnabled, Context context) {

		int color = 0;

		String specificDrawable = "";

		try {

			if (isItemEnabled) {
				specificDrawable = "green_500_circle_drawable";					
			} else {
				specificDrawable = "amber_500_circle_drawable";
			}

			color = res.getIdentifier(specificDrawable, "drawable", 
					context.getPackageName());		

		} catch (Exception e) {
			e.printStackTrace();
		}

		return color;

	}
	
	private final class EditListener implements View.OnClickListener {

		private final Model parent;

		private EditListener(Model parent) {
			this.parent = parent;
		}

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.bEdit) {
				//put data in Bundle and start a new intent passing the input
				Bundle extras  = new Bundle();

				// The model must be Serializable, and AddModelActivity reads it back under the
				// same key.
				extras.putSerializable("model", parent);
				
				// NEW_TASK lets the activity start even when mContext is not an Activity.
				Globals.startGenericActivity(mContext, extras, Intent.FLAG_ACTIVITY_NEW_TASK, AddModelActivity.class);

			} 
		}

	}
	
	
}
