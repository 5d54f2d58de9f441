/*
 * Shows the details of the recording that EyeTVApp.Recordings holds as the recording to show,
 * which RecordingsListActivity sets just before it opens this screen. initializeUi reads that
 * selection once into mRecording and fills the title, date, duration, description, genre and
 * screenshot, using the flat or classic layout chosen by Config.isFlatUiEnabled. Play starts
 * PlayViewActivity. Remove asks for confirmation and then deletes the file. On success it marks
 * the Recording deleted, clears the shared selection and leaves the screen, so the list screen
 * prunes that entry when it resumes.
 */
package com.britevan.eyetv.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.britevan.eyetv.Config;
import com.britevan.eyetv.EyeTVApp;
import com.britevan.eyetv.R;
import com.britevan.eyetv.recordings.Recording;
import com.britevan.eyetv.utils.ActivityUtils;
import com.britevan.eyetv.utils.FileUtils;
import com.britevan.eyetv.utils.FlatUiUtils;

/////////////////////////////////////////////////////////////////////////////////////////
/*
 * Recording details screen
 */
public class RecordingDetailsActivity extends FragContainer
{
	/////////////////////////////////////////////////////////////////////////////////////
	public RecordingDetailsActivity()
	{
		// Passes the container layout, the R.id.fragment view id and the nested Fragment class up
		// to FragContainer.
		super(R.layout.act_simple_frag_container, R.id.fragment, Fragment.class);
	}

	/////////////////////////////////////////////////////////////////////////////////////
	public static class Fragment extends BasicFragment
	{
		/////////////////////////////////////////////////////////////////////////////////
		Recording mRecording = null;

		/////////////////////////////////////////////////////////////////////////////////
		public Fragment()
		{
			//=============================================================================
			super(Config.isFlatUiEnabled()?R.layout.frag_guide_and_recording_details_flat :R.layout.frag_guide_and_recording_details);
		}

		/////////////////////////////////////////////////////////////////////////////////
		@Override
		public void initializeUi()
		{
			//=============================================================================
			super.initializeUi();
			
			//get recording to show
			mRecording		= EyeTVApp.Recordings.getRecordingToShow();

			//set title name with recording's title
			final 	String titleStr	= (mRecording!=null)? mRecording.getRecordingTitle() : "";
			

			// When no recording is selected the caption is the empty string, so the top bar and
			// the flat action bar still get a non-null title.
			setTopBarCaption(titleStr);
			setTopBarBackButtonVisible(true);
			
			FlatUiUtils.updateFlatUiActionBar(this, true, false, titleStr, 2, null);

			// A single listener serves both the play button and the preview overlay, so either one
			// reaches onPlayPressed.
			View.OnClickListener onPlayPressed = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onPlayPressed(v);					
				}
			};
			
			//Play Button was pressed
			findViewById(R.id.buttonplay).setOnClickListener(onPlayPressed);
			
			//Remove Button was pressed
			findViewById(R.id.buttonremove).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onRemovePressed(v);					
				}
			});
			
			//Preview Image
			View playImage = findViewById(R.id.preview_playbutton);
			
			// The preview play view is looked up optionally. When the inflated layout lacks it,
			// only the play button starts playback.
			if (playImage!=null)
			{
				playImage.setOnClickListener(onPlayPressed);
			}

			// With no selection only the caption and the button listeners are set, and every
			// detail view keeps its layout default.
			if (mRecording != null)
			{
				if (Config.isFlatUiEnabled())
				{
					GuideDetailsActivity.Fragment.setupLightFont(this);
					GuideDetailsActivity.Fragment.setupFlatButtons(this, true, true);
					// In the flat layout start, duration and channel are combined into one preview
					// footer instead of the separate duration and date views of the classic
					// layout.
					GuideDetailsActivity.Fragment.setupFlatPreviewFooter(this, mRecording.getStart(), mRecording.getDuration(), mRecording.getChannelName(), true);
					GuideDetailsActivity.Fragment.setupFlatTitle(this, mRecording.getRecordingTitle());					
					GuideDetailsActivity.Fragment.setupFlatPreview(this, true);					
				}
				else
				{
					GuideDetailsActivity.Fragment.setupDuration(this, mRecording.getDuration());
					GuideDetailsActivity.Fragment.setupDate(this, mRecording.getStart(), mRecording.getChannelName());
					GuideDetailsActivity.Fragment.setupTitle(this, mRecording.getRecordingTitle());
				}
				
				// Description and genre use the same helpers in both layouts, so they are set
				// after the layout-specific branch.
				GuideDetailsActivity.Fragment.setupDescription(this, mRecording.getEpisodeTitle(), mRecording.getDescription());
				GuideDetailsActivity.Fragment.setupGenre(this, mRecording.getCategory());		
				
				//set thumbnail
				final ImageView thumbnail = (ImageView)findViewById(R.id.preview_real_thumbnail);
				
				// The screenshot is decoded from getImagePath on the thread running initializeUi.
				// Without a screenshot the view is set to GONE so it takes no space.
				if(true == mRecording.hasScreenshot())
				{
					thumbnail.setVisibility(View.VISIBLE);
					thumbnail.setImageBitmap(BitmapFactory.decodeFile(mRecording.getImagePath()));
				}
				else
				{
					thumbnail.setVisibility(View.GONE);
				}
			}
		}	//End of initializeUi()
		
		/////////////////////////////////////////////////////////////////////////////////
		public void onRemovePressed(View view)
		{
			/// Setup alert dialog as the recording is going to be removed
			AlertDialog.Builder		alertDialogBuilder;	
		
			// With nothing selected the dialog is not built at all.
			if (mRecording == null)
			{
				return;
			}
			
			alertDialogBuilder	 	= new AlertDialog.Builder(getActivity());
			// The localized format string receives the recording title as its single argument.
			alertDialogBuilder.setMessage( String.format(getString(R.string.really_delete_recording_title_fmt), mRecording.getRecordingTitle()) );
			alertDialogBuilder.setPositiveButton(getString(R.string.really_delete_recording_ok_button), 
					new android.content.DialogInterface.OnClickListener()
					{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					//User selected yes option, so remove the recording.
					deleteLocalRecording();
				}
					});

			// A null listener on the negative button just closes the dialog and leaves the
			// recording untouched.
			alertDialogBuilder.setNegativeButton(getString(R.string.really_delete_recording_cancel_button), null);
			///Display alert
			alertDialogBuilder.show();  
		}	//End of onRemovePressed()
		
		/////////////////////////////////////////////////////////////////////////////////
		public void onPlayPressed(View view)
		{
			// The bundle carries only the isRecording flag and no reference to the recording, so
			// the selection stays in EyeTVApp.Recordings.
			Bundle bundle = new Bundle();
			bundle.putBoolean("isRecording", true);
			
			ActivityUtils.startActivity(getActivity(), PlayViewActivity.class, bundle, 0);
		}	//End of onPlayPressed()
		
		/////////////////////////////////////////////////////////////////////////////////
		private void deleteLocalRecording()
		{
			// Checked again because this runs later, from the dialog's positive-button callback.
			if(mRecording == null)
			{
				return ;
			}
			
			// The path given to getFilePath is the file that gets deleted; the screenshot path is
			// not touched here.
			String fileName = mRecording.getFilePath();
			
			// The recording is flagged only once the file is removed. RecordingsListActivity drops
			// flagged entries on resume.
			
			if (true == FileUtils.fileDelete(fileName))
			{
				// If fileDelete returns false, none of these steps run: the recording is not
				// flagged, the selection is kept and the screen stays open.
				mRecording.setDeleted(true);
				
				//clear recording to show
				EyeTVApp.Recordings.setRecordingToShow(null);
				
				// The selection was cleared just before leaving, so the details screen reads null
				// unless a new recording is chosen first.
				popPreviousOrCloseActivity();
			}
  		}	//End of deleteLocalRecording()
  		
	}	//End of fragment
}
