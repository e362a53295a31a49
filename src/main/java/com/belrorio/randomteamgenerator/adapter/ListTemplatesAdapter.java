/*
 * Shows a list of Template objects as list_item_template rows with a 1-based position, a team
 * number, name, description and a formatted timestamp. A teamId of -1 marks a template with no
 * team, and all of its text is drawn at the disabled alpha. A tap broadcasts
 * BROADCAST_ACTION_TEMPLATE_EXTRA_OPTIONS with the row position for a receiver to handle. A long
 * press first turns on the static ListTemplatesActivity.selectionContext, clearing every item's
 * selected flag, and then sends the same broadcast. The row background comes from ThemeHelper
 * using the group's color and turns amber for a selected row in selection mode.
 */
package com.belrorio.randomteamgenerator.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrorio.randomteamgenerator.ListTemplatesActivity;
import com.belrorio.randomteamgenerator.R;
import com.belrorio.randomteamgenerator.dao.TemplateDAO;
import com.belrorio.randomteamgenerator.model.Template;
import com.belrorio.randomteamgenerator.util.Constants;
import com.belrorio.randomteamgenerator.util.DateHelper;
import com.belrorio.randomteamgenerator.util.Globals;
import com.belrorio.randomteamgenerator.util.ThemeHelper;

import java.util.List;

public class ListTemplatesAdapter 
extends BaseAdapter{

	public static final String TAG = ListTemplatesAdapter.class.getSimpleName();

	/**
	 * Held as given; getItems returns this same list, and the long-press handler clears selection
	 * flags on its elements directly.
	 */
	private List<Template> mItems;

	private LayoutInflater mInflater;
	private Context mContext;

	private Resources res;

	/**
	 * Stored at construction; getView does not query it.
	 */
	private TemplateDAO mTemplateDao;

	/**
	 * Cached on each inflated row through setTag; vItem is the row area that takes clicks and
	 * carries the background.
	 */
	static class ViewHolder {

		View vItem;

		TextView tPosition;
		TextView tTeam;
		TextView tName;
		TextView tDescription;
		TextView tDate;

	}

	public ListTemplatesAdapter(Context context, List<Template> list, TemplateDAO templateDao) {
		setItems(list);
		mInflater = LayoutInflater.from(context);
		this.mContext = context;

		res = context.getResources();

		mTemplateDao = templateDao;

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
	public Template getItem(int position) {

		// Returns null only for a null or empty list; any other position goes straight to
		// List.get.
		if ((getItems() != null) && (!getItems().isEmpty())) {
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
			// Falls back to the position as the id when no items exist.
			return position;
		}

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder ;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_template, parent, false);
			holder = new ViewHolder();	

			holder.vItem = convertView.findViewById(R.id.vItem);
			holder.tPosition = convertView.findViewById(R.id.tPosition);
			holder.tTeam = convertView.findViewById(R.id.tTeam);
			holder.tName = convertView.findViewById(R.id.tName);
			holder.tDescription= convertView.findViewById(R.id.tDescription);
			holder.tDate = convertView.findViewById(R.id.tDate);						

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Template template = getItem(position);
		if (template != null) {

			// Records the row index in the Template so the object carries its displayed position.
			template.setPosition(position);
			
			//get the theme color 
			String colorResourceIdentifier = ThemeHelper.getColorResourceIdentifier(template.getTeamId(), 
            		template.getGroup().getColor());
			
			//position
			holder.tPosition.setText(String.valueOf(position + 1));
			// A teamId of -1 means no team, so the field is dimmed with ALPHA_DISABLED; any other
			// teamId uses ALPHA_ENABLED.
			holder.tPosition.setAlpha(template.getTeamId() != -1L ? Constants.ALPHA_ENABLED : Constants.ALPHA_DISABLED);
			
			//team
			
			String teamText = "";
			
			// Team numbers are 1-based: teamId 2 shows "3", while a template with no team at
			// position 4 shows its position instead, "5", in dimmed text.
			if (template.getTeamId() == -1L) {
				teamText = String.valueOf(position + 1);
			} else {
				teamText = String.valueOf(template.getTeamId() + 1);
			}
			
			holder.tTeam.setText(teamText);
			holder.tTeam.setAlpha(template.getTeamId() != -1L ? Constants.ALPHA_ENABLED : Constants.ALPHA_DISABLED);

			//template data
			holder.tName.setText(template.getName());
			holder.tName.setAlpha(template.getTeamId() != -1L ? Constants.ALPHA_ENABLED : Constants.ALPHA_DISABLED);
			holder.tName.setVisibility(Globals.isValidValue(template.getName()) ? View.VISIBLE : View.GONE);

			holder.tDescription.setText(template.getDescription());
			holder.tDescription.setAlpha(template.getTeamId() != -1L ? Constants.ALPHA_ENABLED : Constants.ALPHA_DISABLED);
			holder.tDescription.setVisibility(Globals.isValidValue(template.getDescription()) ? View.VISIBLE : View.GONE);
						
			// The stored timestamp is formatted by DateHelper for display.
			String date = DateHelper.getDateTime(template.getTimestamp());
			
			holder.tDate.setText(date);
			holder.tDate.setAlpha(template.getTeamId() != -1L ? Constants.ALPHA_ENABLED : Constants.ALPHA_DISABLED);

			//listeners
			holder.vItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View clickedView) {
					                        
					// The position is captured as a final value at bind time, which is why the
					// parameter is final.
					sendActionBroadcast(Constants.BROADCAST_ACTION_TEMPLATE_EXTRA_OPTIONS, position);                   
					
				}
			});

			// A long press starts the selection mode with no row selected, then selects this row
			holder.vItem.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View clickedView) {

					// Selections are only reset on entering selection mode, so long presses during
					// that mode keep earlier selections.
					if (!ListTemplatesActivity.selectionContext) {
						for (Template item : getItems()) {
							item.setSelected(false);
						}
						ListTemplatesActivity.selectionContext = true;
					}
					sendActionBroadcast(Constants.BROADCAST_ACTION_TEMPLATE_EXTRA_OPTIONS, position);
					// Returning true consumes the long press, so the ordinary click listener does
					// not also fire.
					return true;

				}
			});

			//styling the line elements
			holder.vItem.setBackgroundResource(ThemeHelper.getControlBackgroundResource(colorResourceIdentifier,
					Constants.BUTTON_SQUARE_STYLE, mContext));

			// in selection mode a selected row is marked
			if (ListTemplatesActivity.selectionContext && template.isSelected()) {
				// A selected row in selection mode overrides the theme background set just above,
				// so this call must stay after it.
				holder.vItem.setBackgroundResource(ThemeHelper.getControlBackgroundResource("amber",
						"700_square_drawable", mContext));
			}

		}

		return convertView;
	}

	public List<Template> getItems() {
		return mItems;
	}

	public void setItems(List<Template> items) {
		this.mItems = items;
	}
	
	/**
	 * Sends a broadcast with only an action and the row index under the key "POSITION", which
	 * receivers must read with the same key.
	 */
	private void sendActionBroadcast(String action, int position) {
		
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("POSITION", position);
		mContext.sendBroadcast(intent);
		
	}

}
