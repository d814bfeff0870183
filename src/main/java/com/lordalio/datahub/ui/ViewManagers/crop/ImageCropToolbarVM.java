/*
 * Builds the crop screen's toolbar. It inflates the toolbar layout into the toolbar container and
 * installs it as the activity's action bar, with an optional title taken from the launching intent
 * and a white left-arrow up indicator. It also supplies the crop menu, whose crop action is passed
 * on to the view manager list's onImageCropListener.
 */
package com.lordalio.datahub.ui.ViewManagers.crop;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.lordalio.datahub.R;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;

public class ImageCropToolbarVM extends ViewManagerBase
{
	public ImageCropToolbarVM(ViewManagerList viewManagerList, BaseActivity activity)
	{
		loadContent(viewManagerList, activity, R.id.flToolbar_container, R.layout.toolbar_layout);
		initialize();
	}

	private void initialize() {

		Integer titleResourceId;
		// getInt returns 0 when the "~TITLE~" key is absent, and the check below treats 0 as no
		// title. getExtras returns null when the intent carries no extras.
		titleResourceId = _activity.getIntent().getExtras().getInt("~TITLE~");
		Toolbar toolbar = _currentView.findViewById(R.id.toolbar);
		_activity.setSupportActionBar(toolbar);

		if (titleResourceId != null && titleResourceId != 0)
		{
			toolbar.setTitle(_activity.getString(titleResourceId));
		}
		_activity.setSupportActionBar(toolbar);
		// The up indicator is set through getSupportActionBar, which is non-null only after
		// setSupportActionBar has installed the toolbar.
		_activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Drawable drawable = ResourcesCompat.getDrawable(_activity.getResources(), R.drawable.left_arrow_white, null);
		_activity.getSupportActionBar().setHomeAsUpIndicator(drawable);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = _activity.getMenuInflater();
		inflater.inflate(R.menu.image_crop_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if ((item.getItemId()) == (R.id.action_crop))
		{
			_viewManagerList.onImageCropListener();
		}
		// The crop item falls through to the base class too, so the base class decides the return
		// value for every item.
		return super.onOptionsItemSelected(item);
	}
}
