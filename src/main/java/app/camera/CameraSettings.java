/*
 * Turns the camera's reported capabilities into preference lists and picks capture defaults. The
 * build methods read supported modes or ranges from the Parameters given at construction and keep
 * only the modes they recognise, in a fixed order. They commit pairs of semicolon-separated
 * strings to the default SharedPreferences: one string holds the stored values and the other the
 * localized labels, and the n-th value pairs with the n-th label. Focus and picture-size building
 * also set the static Voyager defaults and store them as the current choice. Static helpers choose
 * a preview size, turn a quality name into a bitrate and frame rate, and rotate the preview to
 * match the display.
 */
package app.camera;

import static app.util.AppUtil.log;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Surface;

import app.util.EventLogger;
import app.util.FormatUtils;
import com.taldevio.activities.Voyager;
import com.taldevio.lib.DRApp;
import com.taldevio.lib.StringResources;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class CameraSettings
{
	/**
	 * Supplies the localized labels through getText; the stored values are fixed strings and are
	 * never localized.
	 */
	private final Context context;
	private final SharedPreferences prefs;
	/**
	 * One editor, created in the constructor, is shared by every build method, and each batch of
	 * puts is committed before its method returns, so a list that was built stays saved even if a
	 * later build fails.
	 */
	private final SharedPreferences.Editor editor;
	/**
	 * The only source of capabilities here: every list reflects the camera these Parameters came
	 * from.
	 */
	private final android.hardware.Camera.Parameters parameters;
	private final DRApp app;

	public CameraSettings(
		DRApp app,
		Context context,
		android.hardware.Camera.Parameters parameters)
	{
		this.app = app;
		this.context = context;
		this.parameters = parameters;
		prefs = PreferenceManager.getDefaultSharedPreferences (this.context);
		editor = prefs.edit ();
	}

	/**
	 * Offers only the three antibanding modes the code knows, in the order auto, 50hz, 60hz; any
	 * other mode the camera reports is dropped. Returns the same values string it stores.
	 */
	public String buildAntibandingList ()
	{
		// Both lists open with a "no" value paired with the not-set label, so they are never empty
		// and the first option means leave the setting alone.
		String entries = this.context.getText (StringResources.not_set) + ";";
        List<String> antibanding = this.parameters.getSupportedAntibanding();
        String values = "no;";
        // A null list from the camera leaves only that first option, so the stored values are just
        // "no".
        if (antibanding == null)
        {
    		log ("supportedAntibanding null");
        }
        else
        {
            String [] antibandingVals =
            {
            	"auto",
            	"50hz",
            	"60hz",
            };
        	for( int i = 0; i < antibandingVals.length; i++)
    		{
        		// Auto takes the general default label rather than a label of its own.
        		if (antibandingVals[i].equals ("auto"))
        		{
        			if (isModeSupported ("auto", antibanding))
        			{
        				values += antibandingVals [i] + ";";
        				entries += this.context.getText (StringResources.def) + ";";
        			}
        		}
        		else if (antibandingVals[i].equals ("50hz"))
        		{
        			if (isModeSupported ("50hz", antibanding))
        			{
        				values += antibandingVals [i] + ";";
        				entries += this.context.getText (StringResources.antibanding_50) + ";";
        			}
        		}
        		else if (antibandingVals[i].equals ("60hz"))
        		{
        			if (isModeSupported ("60hz", antibanding))
        			{
        				values += antibandingVals [i] + ";";
        				entries += this.context.getText (StringResources.antibanding_60) + ";";
        			}
        		}
    		}
        }
        // Each append ends with ';', so the last character is cut. Example: a camera reporting
        // 60hz and auto gives values "no;auto;60hz", with the not-set, default and 60 Hz labels in
        // the same positions.
        values = values.substring (0, values.length () - 1);
        entries = entries.substring (0, entries.length () - 1);
		log ("supported antibanding: " + values);
		this.editor.putString ("antibanding_vals", values);
		this.editor.putString ("antibanding_entries", entries);
		this.editor.commit ();
		return values;
	}
	
	/**
	 * Lists every exposure compensation step from max down to min, after the leading no/not-set
	 * option, and uses each number as its own label.
	 */
	public String buildExposureList ()
	{
		String entries = this.context.getText (StringResources.not_set) + ";";
		String values = "no;";
		int min = this.parameters.getMinExposureCompensation ();
        int max = this.parameters.getMaxExposureCompensation ();
		log ("exposure compensation min/max: " + min + "/" + max);
		// Example: min -2 and max 2 give "no;2;1;0;-1;-2"; when min and max are both 0 the result
		// is "no;0".
		for( int i = max; i >= min; i--)
		{
			values += i + ";";
        	entries += i + ";";
		}
        values = values.substring (0, values.length () - 1);
        entries = entries.substring (0, entries.length () - 1);
		this.editor.putString ("exposure_vals", values);
		this.editor.putString ("exposure_entries", entries);
		this.editor.commit ();
		return values;
	}

	/**
	 * Builds the photo and video focus lists. The first supported mode in focusVals order becomes
	 * a default, but only while Voyager.photoFocusDefault (photo) or Voyager.videoFocusDefault
	 * (video) is still empty; a value that is already set is kept.
	 */
	public void buildFocusList ()
	{
		log ("buildPhotoFocusList");
        // With a null list nothing is written and the Voyager defaults keep their values.
        List<String> supportedFocusModes = this.parameters.getSupportedFocusModes();
        if (supportedFocusModes == null)
        {
    		log ("supportedFocusModes null");
        }
        if (supportedFocusModes == null)
        	return;
        
        // Array order sets the list order and decides which supported mode is met first and
        // becomes the default. Photo never gets a continuous mode, so its default is the first of
        // infinity, auto, edof and fixed that the camera reports.
        String [] focusVals =
        {
        	"cont",
        	"infinity",
        	"auto",
        	"edof",
        	"fixed",
        };
        String photoValues = "";
        String photoEntries = "";
        String videoValues = "";
        String videoEntries = "";
    	for( int i = 0; i < focusVals.length; i++)
		{
    		if (focusVals [i].equals ("cont"))
    		{
    			// Continuous focus is tested against the continuous-video mode and feeds only the
    			// video list. When it is supported it adds two options, cont and cont_auto, and
    			// the second is labelled with the continuous and auto labels joined by a plus.
    			if (isModeSupported (Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, supportedFocusModes))
    			{
    				if (Voyager.videoFocusDefault.equals (""))
    					Voyager.videoFocusDefault = focusVals [i];
    				videoValues += focusVals [i] + ";";
    				videoEntries += this.context.getText (StringResources.focus_cont) + ";";
    				videoValues += "cont_auto" + ";";
    				videoEntries += this.context.getText (StringResources.focus_cont)
    					+ " + " + this.context.getText (StringResources.focus_auto) + ";";
    			}
    			else
    			{
    				// Even when continuous-video is unsupported, cont is still listed for video;
    				// it just cannot become the default here.
    				videoValues += focusVals [i] + ";";
    				videoEntries += this.context.getText (StringResources.focus_cont) + ";";
    			}
    		}
    		else if (focusVals [i].equals ("infinity"))
    		{
    			if (isModeSupported (Parameters.FOCUS_MODE_INFINITY, supportedFocusModes))
    			{
    				if (Voyager.photoFocusDefault.equals (""))
    					Voyager.photoFocusDefault = focusVals [i];
    				photoValues += focusVals [i] + ";";
    				photoEntries += this.context.getText (StringResources.focus_infinity) + ";";
    				if (Voyager.videoFocusDefault.equals (""))
    					Voyager.videoFocusDefault = focusVals [i];
    				videoValues += focusVals [i] + ";";
    				videoEntries += this.context.getText (StringResources.focus_infinity) + ";";
    			}
    			else
    			{
    				// Likewise, infinity stays in the video list when unsupported, so the video
    				// list always contains cont and infinity.
    				videoValues += focusVals [i] + ";";
    				videoEntries += this.context.getText (StringResources.focus_infinity) + ";";
    			}
    		}
    		else if (focusVals [i].equals ("auto"))
    		{
    			if (isModeSupported (Parameters.FOCUS_MODE_AUTO, supportedFocusModes))
    			{
    				if (Voyager.photoFocusDefault.equals (""))
    					Voyager.photoFocusDefault = focusVals [i];
    				photoValues += focusVals [i] + ";";
    				photoEntries += this.context.getText (StringResources.focus_auto) + ";";
    				if (Voyager.videoFocusDefault.equals (""))
    					Voyager.videoFocusDefault = focusVals [i];
    				videoValues += focusVals [i] + ";";
    				videoEntries += this.context.getText (StringResources.focus_auto) + ";";
    			}
    		}
    		else if (focusVals [i].equals ("edof"))
    		{
    			if (isModeSupported (Parameters.FOCUS_MODE_EDOF, supportedFocusModes))
    			{
    				if (Voyager.photoFocusDefault.equals (""))
    					Voyager.photoFocusDefault = focusVals [i];
    				photoValues += focusVals [i] + ";";
    				photoEntries += this.context.getText (StringResources.focus_edof) + ";";
    				if (Voyager.videoFocusDefault.equals (""))
    					Voyager.videoFocusDefault = focusVals [i];
    				videoValues += focusVals [i] + ";";
    				videoEntries += this.context.getText (StringResources.focus_edof) + ";";
    			}
    		}
    		else if (focusVals [i].equals ("fixed"))
    		{
    			if (isModeSupported (Parameters.FOCUS_MODE_FIXED, supportedFocusModes))
    			{
    				if (Voyager.photoFocusDefault.equals (""))
    					Voyager.photoFocusDefault = focusVals [i];
    				photoValues += focusVals [i] + ";";
    				photoEntries += this.context.getText (StringResources.focus_fixed) + ";";
    				if (Voyager.videoFocusDefault.equals (""))
    					Voyager.videoFocusDefault = focusVals [i];
    				videoValues += focusVals [i] + ";";
    				videoEntries += this.context.getText (StringResources.focus_fixed) + ";";
    			}
    		}
		}
        // When no photo mode matched, nothing is stored, although the video default may already
        // have been set to cont above.
        if (photoValues.equals (""))
        {
    		log ("no supported focus modes");
        	return;
        }
        // photo focus
        photoValues = photoValues.substring (0, photoValues.length () - 1);
        photoEntries = photoEntries.substring (0, photoEntries.length () - 1);
		log ("supported photo focus: " + photoValues);
		this.editor.putString ("photo_focus_vals", photoValues);
		this.editor.putString ("photo_focus_entries", photoEntries);
		// The default is written as the current photo_focus and replaces whatever was stored
		// before; video_focus below is handled the same way.
		this.editor.putString ("photo_focus", Voyager.photoFocusDefault);
		this.editor.commit ();
		log ("default photo focus: " + Voyager.photoFocusDefault);
		// video focus
        videoValues = videoValues.substring (0, videoValues.length () - 1);
        videoEntries = videoEntries.substring (0, videoEntries.length () - 1);
		log ("supported video focus: " + videoValues);
		if (Voyager.videoFocusDefault.equals (""))
			Voyager.videoFocusDefault = "infinity";
		this.editor.putString ("video_focus_vals", videoValues);
		this.editor.putString ("video_focus_entries", videoEntries);
		this.editor.putString ("video_focus", Voyager.videoFocusDefault);
		this.editor.commit ();
		log ("default video focus: " + Voyager.videoFocusDefault);
	}

    public void buildPictureSizeList()
    {
		log ("buildPhotoResList");
        List<android.hardware.Camera.Size> sizes = this.parameters.getSupportedPictureSizes();
        // The map is keyed by pixel count, so it sorts sizes from smallest to largest area. When
        // two sizes have equal area, only the later one in list order is kept.
        SortedMap<Integer, String> resolutions = new TreeMap<Integer, String> ();
        String s = "";
        for (int i = 0; i < sizes.size(); i++)
        {
            android.hardware.Camera.Size size = sizes.get (i);
            String w = "" + size.width;
            String h = "" + size.height;
            resolutions.put (size.width * size.height, w + "x" + h);
            // s records every reported size, including those lost to equal area, for the analytics
            // event below.
            s += w + "x" + h + ", ";
        }
        String first = "";
        String values = "";
        String entries = "";
        // Iteration runs in ascending order, so first holds the largest size when the loop ends.
        for (Object o : resolutions.keySet ())
        {
        	first = resolutions.get (o).toString ();
        	values += first + ";";
        	String obj = "" + o;
        	double pixels = 0;
            try
            {
            	pixels = Double.parseDouble (obj);
            }
            catch (final NumberFormatException e)
            {
            	continue;
            }
            // Pixel count becomes megapixels for the label, with up to two decimals below 1 MP and
            // one above. Example: 640x480 is 307200 pixels, 0.3072, shown as "0.31 MP"; 4160x3120
            // is 12979200, 12.9792, shown as "13 MP" because the pattern drops a trailing zero.
            pixels /= 1000000;
            Format format =
            	pixels < 1 ? new DecimalFormat("#,###.##") : new DecimalFormat("#,###.#");
            entries += first + " (" + format.format (pixels) + " MP)" + ";";
        }
    	// The largest resolution becomes the default and is stored as photo_res, replacing the
    	// earlier value.
    	Voyager.photoResDefault = first;
        s += "default: " + Voyager.photoResDefault;
        Map<String, String> params = new HashMap<String, String>();
        // The event parameter is keyed by the device model name, and its value is the full size
        // list followed by the default.
        params.put (Build.MODEL, s);
        EventLogger.logEventWithParams ("supportedPictureSize", params);
        values = values.substring (0, values.length () - 1);
        entries = entries.substring (0, entries.length () - 1);
        editor.putString ("photo_res_vals", values);
        editor.putString ("photo_res_entries", entries);
        editor.putString ("photo_res", Voyager.photoResDefault);
        editor.commit ();
		log ("default photo resolution: " + Voyager.photoResDefault);
    }

	/**
	 * Builds the scene list the same way as antibanding: a leading no/not-set option, then those
	 * of the twelve modes in array order that the camera reports. Auto takes the general default
	 * label.
	 */
	public String buildSceneModeList ()
	{
		String entries = this.context.getText (StringResources.not_set) + ";";
        List<String> sceneModes = this.parameters.getSupportedSceneModes();
        String values = "no;";
        // A null list leaves only "no", which is what gets stored and returned.
        if (sceneModes == null)
        {
    		log ("supportedSceneModes null");
        }
        else
        {
            String [] sceneVals =
            {
            	"auto",
            	"action",
            	"landscape",
            	"steadyphoto",
            	"beach",
            	"snow",
            	"candlelight",
            	"sunset",
            	"party",
            	"fireworks",
            	"night",
            	"hdr",
            };
        	for( int i = 0; i < sceneVals.length; i++)
    		{
        		if (sceneVals [i].equals ("auto"))
        		{
        			if (isModeSupported (Parameters.SCENE_MODE_AUTO, sceneModes))
        			{
        				values += sceneVals [i] + ";";
        				entries += this.context.getText (StringResources.def) + ";";
        			}
        		}
        		else if (sceneVals [i].equals ("action"))
        		{
        			if (isModeSupported (Parameters.SCENE_MODE_ACTION, sceneModes))
        			{
        				values += sceneVals [i] + ";";
        				entries += this.context.getText (StringResources.scene_action) + ";";
        			}
        		}
        		else if (sceneVals [i].equals ("landscape"))
        		{
        			if (isModeSupported (Parameters.SCENE_MODE_LANDSCAPE, sceneModes))
        			{
        				values += sceneVals [i] + ";";
        				entries += this.context.getText (StringResources.scene_landscape) + ";";
        			}
        		}
        		else if (sceneVals [i].equals ("steadyphoto"))
        		{
        			if (isModeSupported (Parameters.SCENE_MODE_STEADYPHOTO, sceneModes))
        			{
        				values += sceneVals [i] + ";";
        				entries += this.context.getText (StringResources.scene_steady) + ";";
        			}
        		}
        		else if (sceneVals [i].equals ("beach"))
        		{
        			if (isModeSupported (Parameters.SCENE_MODE_BEACH, sceneModes))
        			{
        				values += sceneVals [i] + ";";
        				entries += this.context.getText (StringResources.scene_beach) + ";";
        			}
        		}
        		else if (sceneVals [i].equals ("snow"))
        		{
        			if (isModeSupported (Parameters.SCENE_MODE_SNOW, sceneModes))
        			{
        				values += sceneVals [i] + ";";
        				entries += this.context.getText (StringResources.scene_snow) + ";";
        			}
        		}
        		else if (sceneVals [i].equals ("candlelight"))
        		{
        			if (isModeSupported (Parameters.SCENE_MODE_CANDLELIGHT, sceneModes))
        			{
        				values += sceneVals [i] + ";";
        				entries += this.context.getText (StringResources.scene_candle) + ";";
        			}
        		}
        		else if (sceneVals [i].equals ("sunset"))
        		{
        			if (isModeSupported (Parameters.SCENE_MODE_SUNSET, sceneModes))
        			{
        				values += sceneVals [i] + ";";
        				entries += this.context.getText (StringResources.scene_sunset) + ";";
        			}
        		}
        		else if (sceneVals [i].equals ("party"))
        		{
        			if (isModeSupported (Parameters.SCENE_MODE_PARTY, sceneModes))
        			{
        				values += sceneVals [i] + ";";
        				entries += this.context.getText (StringResources.scene_party) + ";";
        			}
        		}
        		else if (sceneVals [i].equals ("fireworks"))
        		{
        			if (isModeSupported (Parameters.SCENE_MODE_FIREWORKS, sceneModes))
        			{
        				values += sceneVals [i] + ";";
        				entries += this.context.getText (StringResources.scene_fireworks) + ";";
        			}
        		}
        		else if (sceneVals [i].equals ("night"))
        		{
        			if (isModeSupported (Parameters.SCENE_MODE_NIGHT, sceneModes))
        			{
        				values += sceneVals [i] + ";";
        				entries += this.context.getText (StringResources.scene_night) + ";";
        			}
        		}
        		else if (sceneVals [i].equals ("hdr"))
        		{
        			if (isModeSupported (Parameters.SCENE_MODE_HDR, sceneModes))
        			{
        				values += sceneVals [i] + ";";
        				entries += this.context.getText (StringResources.scene_hdr) + ";";
        			}
        		}
    		}
        }
        // Example: a camera reporting night and auto gives "no;auto;night", because array order
        // puts auto first.
        values = values.substring (0, values.length () - 1);
        entries = entries.substring (0, entries.length () - 1);
		log ("supported scene modes: " + values);
		this.editor.putString ("scene_vals", values);
		this.editor.putString ("scene_entries", entries);
		this.editor.commit ();
		return values;
	}
	
	/**
	 * Builds the white balance list from eight known modes in array order, using the same leading
	 * no/not-set option and the same null handling as the scene list.
	 */
	public String buildWhiteBalanceList ()
	{
		String entries = this.context.getText (StringResources.not_set) + ";";
        List<String> whiteBalance = this.parameters.getSupportedWhiteBalance ();
        String values = "no;";
        if (whiteBalance == null)
        {
    		log ("supportedWhiteBalance null");
        }
        else
        {
            String [] whiteBalVals =
            {
            	"auto",
            	"daylight",
            	"cloudy-daylight",
            	"twilight",
            	"shade",
            	"incandescent",
            	"fluorescent",
            	"warm-fluorescent",
            };
        	for( int i = 0; i < whiteBalVals.length; i++)
    		{
        		if (whiteBalVals [i].equals ("auto"))
        		{
        			if (isModeSupported (Parameters.WHITE_BALANCE_AUTO, whiteBalance))
        			{
        				values += whiteBalVals [i] + ";";
        				entries += this.context.getText (StringResources.def) + ";";
        			}
        		}
        		else if (whiteBalVals [i].equals ("daylight"))
        		{
        			if (isModeSupported (Parameters.WHITE_BALANCE_DAYLIGHT, whiteBalance))
        			{
        				values += whiteBalVals [i] + ";";
        				entries += this.context.getText (StringResources.white_bal_day) + ";";
        			}
        		}
        		else if (whiteBalVals [i].equals ("cloudy-daylight"))
        		{
        			if (isModeSupported (Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT, whiteBalance))
        			{
        				values += whiteBalVals [i] + ";";
        				entries += this.context.getText (StringResources.white_bal_cloudy) + ";";
        			}
        		}
        		else if (whiteBalVals [i].equals ("twilight"))
        		{
        			if (isModeSupported (Parameters.WHITE_BALANCE_TWILIGHT, whiteBalance))
        			{
        				values += whiteBalVals [i] + ";";
        				entries += this.context.getText (StringResources.white_bal_twilight) + ";";
        			}
        		}
        		else if (whiteBalVals [i].equals ("shade"))
        		{
        			if (isModeSupported (Parameters.WHITE_BALANCE_SHADE, whiteBalance))
        			{
        				values += whiteBalVals [i] + ";";
        				entries += this.context.getText (StringResources.white_bal_shade) + ";";
        			}
        		}
        		else if (whiteBalVals [i].equals ("incandescent"))
        		{
        			if (isModeSupported (Parameters.WHITE_BALANCE_INCANDESCENT, whiteBalance))
        			{
        				values += whiteBalVals [i] + ";";
        				entries += this.context.getText (StringResources.white_bal_incandescent) + ";";
        			}
        		}
        		else if (whiteBalVals [i].equals ("fluorescent"))
        		{
        			if (isModeSupported (Parameters.WHITE_BALANCE_FLUORESCENT, whiteBalance))
        			{
        				values += whiteBalVals [i] + ";";
        				entries += this.context.getText (StringResources.white_bal_fluorescent) + ";";
        			}
        		}
        		else if (whiteBalVals [i].equals ("warm-fluorescent"))
        		{
        			if (isModeSupported (Parameters.WHITE_BALANCE_WARM_FLUORESCENT, whiteBalance))
        			{
	    				values += whiteBalVals [i] + ";";
	    				entries += this.context.getText (StringResources.white_bal_warm) + ";";
        			}
        		}
    		}
        }
        // Example: a camera reporting shade and auto gives "no;auto;shade".
        values = values.substring (0, values.length () - 1);
        entries = entries.substring (0, entries.length () - 1);
		log ("supported white balance: " + values);
		this.editor.putString ("white_bal_vals", values);
		this.editor.putString ("white_bal_entries", entries);
		this.editor.commit ();
		return values;
	}

    /**
     * Picks the size whose aspect ratio is within 0.15 of w/h and whose height is nearest h. If no
     * size fits the ratio, it takes the nearest height among the non-square sizes. A null list
     * returns null.
     */
    public android.hardware.Camera.Size getOptimalPreviewSize(
    	List<android.hardware.Camera.Size> sizes,
    	int w,
    	int h)
    {
        // Example: a 1920x1080 target has a ratio of about 1.78. 1280x720 (1.78) passes, while
        // 640x480 (1.33) differs by 0.44 and is skipped.
        final double ASPECT_TOLERANCE = 0.15;
        final double targetRatio = w / (double) h;
        if (sizes == null)
        	return null;

        android.hardware.Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        DecimalFormat format = new DecimalFormat("#,###.##");
		log ("getOptimalPreviewSize: " + w + "x" + h + ", " + format.format (targetRatio));
        String s = "";
        for (android.hardware.Camera.Size size : sizes)
        {
            final double ratio = size.width / (double) size.height;
            s += size.width + "x" + size.height + " (" + format.format (ratio) + "), ";
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            // Strict less-than keeps the first of equally close sizes, so list order breaks ties.
            // With h 1080, 1920x1080 beats 1280x720 because its difference is 0.
            if (Math.abs(size.height - targetHeight) < minDiff)
            {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
		// The last two characters are cut to drop the trailing comma and space.
		log ("previewSizes: " + s.substring (0, s.length () - 2));
        // No size matches the aspect ratio: ignore the requirement,
        // skipping square sizes.
        if (optimalSize == null)
        {
    		log ("getOptimalPreviewSize: no preview size matches the aspect ratio");
            minDiff = Double.MAX_VALUE;
            for (android.hardware.Camera.Size size : sizes)
            {
            	if (size.width == size.height)
            		continue;
                if (Math.abs(size.height - targetHeight) < minDiff)
                {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
		log (String.format ("getOptimalPreviewSize: %sx%s", optimalSize.width, optimalSize.height));
        return optimalSize;
    }

	/**
	 * Uses an exact, case-sensitive match through indexOf, and a null list gives false. Every
	 * check is logged with its result.
	 */
	public static boolean isModeSupported(
		String mode,
		List<String> modes)
	{
		boolean result = false;
		if (modes != null && (modes.indexOf (mode) >= 0))
		{
			result = true;
		}
		log (mode + " supported: " + result);
		return result;
	}

	/**
	 * Returns bits per second for a "WxH" size and a quality name. Named qualities scale the
	 * size's base rate by a factor from 0.5 to 1.5. Any other string returns at once without
	 * reading the size; for example, "2.5" gives 2500000, and 0 is passed as the parse fallback.
	 */
	public static int getBitrateForQuality(
		String videoSize,
		String videoQuality)
	{
		double mult;
		if (videoQuality.equals ("high"))
			mult = 1.5;
		else if (videoQuality.equals ("medium_high"))
			mult = 1.25;
		else if (videoQuality.equals ("medium"))
			mult = 1;
		else if (videoQuality.equals ("medium_low"))
			mult = 0.75;
		else if (videoQuality.equals ("low"))
			mult = 0.5;
		// custom value in megabits
		else
			return (int) (FormatUtils.parseFloatOr (videoQuality, 0) * 1000000);
		// The size must be "WxH" with integers on both sides; the split happens at the first 'x'.
		int idx = videoSize.indexOf ('x');
		int w = Integer.parseInt (videoSize.substring (0, idx));
		int h = Integer.parseInt (videoSize.substring (idx + 1));
		double bitrate;
		// Known sizes have fixed base rates, and 1920x1088 is treated like 1920x1080.
		if (w == 176 && h == 144)
			bitrate = 150000;
		else if (w == 320 && h == 240)
			bitrate = 450000;
		else if (w == 400 && h == 240)
			bitrate = 550000;
		else if (w == 352 && h == 288)
			bitrate = 700000;
		else if (w == 480 && h == 320)
			bitrate = 1000000;
		else if (w == 640 && h == 480)
			bitrate = 2000000;
		else if (w == 720 && h == 480)
			bitrate = 2200000;
		else if (w == 800 && h == 480)
			bitrate = 2500000;
		else if (w == 1280 && h == 720)
			bitrate = 5500000;
		else if ((w == 1920 && h == 1080) || (w == 1920 && h == 1088))
			bitrate = 12000000;
		else if (w == 3840 && h == 2160)
			bitrate = 30000000;
		else
			bitrate = 5 * w * h;
		// Example: 1280x720 at medium_high is 5500000 times 1.25, which is 6875000; the result is
		// floored before the int cast.
		bitrate *= mult;
		return (int) Math.floor (bitrate);
	}

	/**
	 * Maps the quality names to 30, 25, 20, 15 or 10 fps. Any other string is parsed as an
	 * integer, with 1 passed as the fallback.
	 */
	public static int getFpsForQuality(
		String videoQuality)
	{
		int fps;
		if (videoQuality.equals ("high"))
			fps = 30;
		else if (videoQuality.equals ("medium_high"))
			fps = 25;
		else if (videoQuality.equals ("medium"))
			fps = 20;
		else if (videoQuality.equals ("medium_low"))
			fps = 15;
		else if (videoQuality.equals ("low"))
			fps = 10;
		// custom value
		else
			fps = FormatUtils.parseIntOr(videoQuality, 1);
		return fps;
	}

	/**
	 * Sets the preview rotation from the camera's mounting angle in CameraInfo and the current
	 * display rotation, so the preview matches how the screen is turned.
	 */
	public static void setCameraDisplayOrientation(
		Activity activity,
		int cameraId,
		android.hardware.Camera camera)
	{
	     android.hardware.Camera.CameraInfo info =
	         new android.hardware.Camera.CameraInfo ();
	     android.hardware.Camera.getCameraInfo (cameraId, info);
	     int rotation = activity.getWindowManager ().getDefaultDisplay ()
	         .getRotation ();
	     int degrees = 0;
	     switch (rotation)
	     {
	         case Surface.ROTATION_0: degrees = 0; break;
	         case Surface.ROTATION_90: degrees = 90; break;
	         case Surface.ROTATION_180: degrees = 180; break;
	         case Surface.ROTATION_270: degrees = 270; break;
	     }
	     int result;
	     if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT)
	     {
	         // Example: a front camera mounted at 270 with the display at 0 gives 270, which the
	         // mirror step turns into 90.
	         result = (info.orientation + degrees) % 360;
	         result = (360 - result) % 360; // compensate the mirror
	     }
	     else // back-facing
	     {
	         // Example: a back camera mounted at 90 gives 0 when the display is rotated 90, and 90
	         // when the display is at 0.
	         result = (info.orientation - degrees + 360) % 360;
	     }
	     camera.setDisplayOrientation (result);
	 }

}
