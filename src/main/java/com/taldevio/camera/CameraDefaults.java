/*
 * Turns the capabilities a camera reports in its Camera.Parameters into preference lists and
 * defaults, and adds static helpers for bitrate, frame rate and preview-size choice. Each build
 * method walks a fixed array of known modes and keeps those that isSupported confirms. It builds
 * two parallel semicolon-separated strings: stored values, and localized labels at the same
 * positions. The trailing separator is trimmed, and both strings go through one shared preferences
 * editor, which is then committed. The focus and photo-resolution methods also write defaults into
 * static fields on Voyager; the focus method fills them only while they are empty, so values from
 * earlier calls survive later ones.
 */
package com.taldevio.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.preference.PreferenceManager;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.DRApp;
import com.taldevio.lib.R;
import com.taldevio.util.FormatHelper;
import com.taldevio.util.Helper;
import com.flurry.android.FlurryAgent;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Every build method reads the parameters given at construction and never queries the camera
 * again. A new instance is needed to see parameters that have changed since.
 */
public class CameraDefaults 
{
	private final DRApp mApp;
	private final Context mContext;
	private final Camera.Parameters mCameraParams;
	
	private final SharedPreferences mPref;
  /**
   * Created once in the constructor and shared by all build methods. Each method commits right
   * after its own puts, so one method's keys are persisted before the next method runs.
   */
  private final SharedPreferences.Editor mPrefEditor;

	public CameraDefaults( DRApp app, Context context, Camera.Parameters cameraParams ) {
		mApp = app;
		mContext = context;
		mCameraParams = cameraParams;

		mPref = PreferenceManager.getDefaultSharedPreferences( mContext );

    mPrefEditor = mPref.edit();
	}
	
	/**
	 * Returns a target bitrate in bits per second. A named quality scales a per-resolution base
	 * value; any other quality string is read as a custom megabit figure and returned without
	 * looking at size.
	 */
	public static int getBpsFromRes(String size, String quality){
    double ratio = 1;
    if (quality.equals("high")){
      ratio = 1.5;
    } else if (quality.equals("medium_high")){
      ratio = 1.25;
    } else if (quality.equals("medium")){
      ratio = 1;
    } else if (quality.equals("medium_low")) {
      ratio = 0.75;
    } else if (quality.equals("low")) {
      ratio = 0.5;
    } else {
      // A custom quality is parsed as a float and multiplied by one million, e.g. "2.5" gives
      // 2500000. Text that does not parse falls back to 0, so the result is 0 bps.
      float customBitrate = FormatHelper.getFloatValueOrDefault(quality, 0);
      return (int)(1000000*customBitrate);
    }
    
    // Splits the size at the first character with code 120. If that character is missing, indexOf
    // returns -1 and substring(0, -1) throws StringIndexOutOfBoundsException. Non-digit parts make
    // parseInt throw NumberFormatException.
    int comma = size.indexOf(120);
    int w = Integer.parseInt( size.substring(0, comma) );
    int h = Integer.parseInt( size.substring(comma+1) );
    
    // Base for sizes missing from the table below, e.g. 1024x768 gives 1024*768*5 = 3932160.
    int bps = w * h * 5;  // just a formula
    
    // The table replaces the formula for the sizes it lists. 1920x1080 and 1920x1088 share one
    // value, so both heights give the same bitrate.
    if (w == 176 && h == 144){
      bps = 150000;
    } else if (w == 320 && h == 240){
      bps = 450000;
    } else if (w == 400 && h == 240){
      bps = 550000;
    } else if (w == 352 && h == 288){
      bps = 700000;
    } else if (w == 480 && h == 320){
      bps = 1000000;
    } else if (w == 640 && h == 480){
      bps = 2000000;
    } else if (w == 720 && h == 480){
      bps = 2200000;
    } else if (w == 800 && h == 480){
      bps = 2500000;
    } else if (w == 1280 && h == 720){
      bps = 5500000;
    } else if (w == 1920 && h == 1080){
      bps = 12000000;
    } else if (w == 1920 && h == 1088){
      bps = 12000000;
    } else if (w == 3840 && h == 2160){
      bps = 30000000;
    }
    
    // Example: "1280x720" with "medium_high" gives floor(5500000 * 1.25) = 6875000; with "low" it
    // gives 2750000.
    bps = (int)Math.floor((double)bps * ratio);
    
    return bps;
  }
  
  /**
   * Maps the named quality levels to 30, 25, 20, 15 or 10 fps. Any other string is parsed as an
   * integer frame rate.
   */
  public static int getFpsFromPref(String quality){
    int fps = 1;
    if (quality.equals("high")){
      fps = 30;
    } else if (quality.equals("medium_high")){
      fps = 25;
    } else if (quality.equals("medium")){
      fps = 20;
    } else if (quality.equals("medium_low")) {
      fps = 15;
    } else if (quality.equals("low")) {
      fps = 10;
    } else {
      // Text that does not parse falls back to 1 fps, the same value the local starts with.
      int customFps = FormatHelper.getIntValueOrDefault(quality, 1);
      return customFps;
    }
    
    return fps;
  }

  /**
   * Matches by List.indexOf, i.e. exact, case-sensitive String.equals. A null list, which the
   * camera API returns for unsupported features, gives false instead of throwing.
   */
  public static boolean isSupported(final String value, List<String> supported) {
    boolean result = (supported != null && supported.indexOf(value) >= 0);
    Helper.writeDebug(value + " supported: " + result);
    return result;
  }

	/**
	 * Returns the stored values string and writes both values and labels to preferences under
	 * antibanding_vals and antibanding_entries.
	 */
	public String buildAntibandingList(){
	  // The "no" entry with its not-set label always comes first. The strings are therefore never
	  // empty, and dropping the last character always removes a separator. With a null list the
	  // result is just "no".
	  String antibandingVals = "no;";
    String antibandingEntries = mContext.getText(R.string.not_set) + ";";

    List<String> supportedAntibanding = mCameraParams.getSupportedAntibanding();
    if (supportedAntibanding == null)
      Helper.writeDebug("supportedAntibanding null");
    else
    {
      String[] antibandingModes = {"auto", "50hz", "60hz"};

      // The loop order auto, 50hz, 60hz sets the order of entries in the saved list. Each branch
      // checks the matching API constant, not the array string.
      for (int i = 0; i < antibandingModes.length; i++){
        if (antibandingModes[i].equals("auto")){
          if (isSupported(Camera.Parameters.ANTIBANDING_AUTO, supportedAntibanding)){
            antibandingVals += antibandingModes[i] + ";";
            antibandingEntries += mContext.getText(R.string.def) + ";";
          }
        }
        else if (antibandingModes[i].equals("50hz")){
          if (isSupported(Camera.Parameters.ANTIBANDING_50HZ, supportedAntibanding)){
            antibandingVals += antibandingModes[i] + ";";
            antibandingEntries += mContext.getText(R.string.antibanding_50) + ";";
          }
        }
        else if (antibandingModes[i].equals("60hz")){
          if (isSupported(Camera.Parameters.ANTIBANDING_60HZ, supportedAntibanding)){
            antibandingVals += antibandingModes[i] + ";";
            antibandingEntries += mContext.getText(R.string.antibanding_60) + ";";
          }
        }
      }
    }

    // Removes the trailing semicolon, e.g. "no;auto;50hz;" becomes "no;auto;50hz".
    antibandingVals = antibandingVals.substring(0, antibandingVals.length() - 1);
    antibandingEntries = antibandingEntries.substring(0, antibandingEntries.length() - 1);

    Helper.writeDebug("supported antibanding: " + antibandingVals);
    mPrefEditor.putString("antibanding_vals", antibandingVals);
    mPrefEditor.putString("antibanding_entries", antibandingEntries);
    mPrefEditor.commit();

    return antibandingVals;
	}
	
	/**
	 * Lists every integer exposure-compensation step the camera reports, largest first, after the
	 * leading "no" entry. Labels are the bare numbers.
	 */
	public String buildExposureList(){
	  String exposureVals = "no;";
    String exposureEntries = mContext.getText(R.string.not_set) + ";";
    
    int exposureMin = mCameraParams.getMinExposureCompensation();
    int exposureMax = mCameraParams.getMaxExposureCompensation();

    Helper.writeDebug("exposure compensation min/max: " + exposureMin + "/" + exposureMax);

    // Counts down from max to min inclusive. Min -2 and max 2 give "no;2;1;0;-1;-2". When both are
    // 0 the loop runs once and adds "0".
    for (int v = exposureMax; v >= exposureMin; v--){
      exposureVals += v + ";";
      exposureEntries += v + ";";
    }
    
    exposureVals = exposureVals.substring(0, exposureVals.length() - 1);
    exposureEntries = exposureEntries.substring(0, exposureEntries.length() - 1);
    
    mPrefEditor.putString("exposure_vals", exposureVals);
    mPrefEditor.putString("exposure_entries", exposureEntries);
    mPrefEditor.commit();

    return exposureVals;
	}
	
	/**
	 * Builds separate photo and video focus lists and their defaults. Example with
	 * continuous-video, auto and fixed supported and both defaults empty: photo vals become
	 * "auto;fixed" with default "auto". Video vals become "cont;cont_auto;infinity;auto;fixed"
	 * with default "cont".
	 */
	public void buildPhotoFocusList(){
	  Helper.writeDebug("buildPhotoFocusList");
	  
		String photoFocusVals = "";
    String photoFocusEntries = "";
    
    String videoFocusVals = "";
    String videoFocusEntries = "";
    
    final Camera.Parameters params = mCameraParams;

    List<String> supportedFocusModes = params.getSupportedFocusModes();
    
    if( supportedFocusModes == null )
    	Helper.writeDebug("supportedFocusModes null");
    
    // A null list leaves all focus preferences and Voyager defaults as they were.
    if ( supportedFocusModes == null )
    	return;
    
	    // "cont" is a stored token of this code, not an API mode. It is tested against
	    // FOCUS_MODE_CONTINUOUS_VIDEO inside the loop. The array order decides which supported
	    // mode first fills an empty default.
	    String[] focusModes = {
	      "cont",
	      Camera.Parameters.FOCUS_MODE_INFINITY,
	      Camera.Parameters.FOCUS_MODE_AUTO,
	      Camera.Parameters.FOCUS_MODE_EDOF,
	      Camera.Parameters.FOCUS_MODE_FIXED
	    };
	
	    for (int i = 0; i < focusModes.length; i++){
        if (focusModes[i].equals("cont")){
          if (isSupported(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, supportedFocusModes)){
            // First writer wins: a default already set, by an earlier call or an earlier mode, is
            // not replaced.
            if (Voyager.videoFocusPrefDef.equals(""))
            {
              Voyager.videoFocusPrefDef = focusModes[i];
            }

            videoFocusVals += focusModes[i] + ";";
            videoFocusEntries += mContext.getText(R.string.focus_cont) + ";";
            
            // The combined cont_auto option is offered only when continuous video focus is
            // supported.
            videoFocusVals += "cont_auto;";
            videoFocusEntries += mContext.getText(R.string.focus_cont) + " + " + mContext.getText(R.string.focus_auto) + ";";
          }
          else {
            // When continuous focus is unsupported, "cont" is still added to the video list, but
            // only with its plain label and never as the default.
            videoFocusVals += focusModes[i] + ";";
            videoFocusEntries += mContext.getText(R.string.focus_cont) + ";";
          }
        }
	      else if (focusModes[i].equals(Camera.Parameters.FOCUS_MODE_INFINITY)){
	        if (isSupported(Camera.Parameters.FOCUS_MODE_INFINITY, supportedFocusModes)){
            if (Voyager.photoFocusPrefDef.equals("")){
              Voyager.photoFocusPrefDef = focusModes[i];
            }

            photoFocusVals += focusModes[i] + ";";
            photoFocusEntries += mContext.getText(R.string.focus_infinity) + ";";

            if (Voyager.videoFocusPrefDef.equals(""))
            {
              Voyager.videoFocusPrefDef = focusModes[i];
            }

            videoFocusVals += focusModes[i] + ";";
            videoFocusEntries += mContext.getText(R.string.focus_infinity) + ";";
          }
          else {
            // Infinity is likewise added to the video list even when unsupported, but it does not
            // become the video default here. Auto, EDOF and fixed are added only when supported.
            videoFocusVals += focusModes[i] + ";";
            videoFocusEntries += mContext.getText(R.string.focus_infinity) + ";";
          }
	      }
	      else if (focusModes[i].equals(Camera.Parameters.FOCUS_MODE_AUTO)){
	        if (isSupported(Camera.Parameters.FOCUS_MODE_AUTO, supportedFocusModes)){
            if (Voyager.photoFocusPrefDef.equals("")){
              Voyager.photoFocusPrefDef = focusModes[i];
            }

            photoFocusVals += focusModes[i] + ";";
            photoFocusEntries += mContext.getText(R.string.focus_auto) + ";";

            if (Voyager.videoFocusPrefDef.equals(""))
            {
              Voyager.videoFocusPrefDef = focusModes[i];
            }

            videoFocusVals += focusModes[i] + ";";
            videoFocusEntries += mContext.getText(R.string.focus_auto) + ";";
          }
	      }
        else if (focusModes[i].equals(Camera.Parameters.FOCUS_MODE_EDOF)){
          if (isSupported(Camera.Parameters.FOCUS_MODE_EDOF, supportedFocusModes)){
            if (Voyager.photoFocusPrefDef.equals("")){
              Voyager.photoFocusPrefDef = focusModes[i];
            }

            photoFocusVals += focusModes[i] + ";";
            photoFocusEntries += mContext.getText(R.string.focus_edof) + ";";

            if (Voyager.videoFocusPrefDef.equals(""))
            {
              Voyager.videoFocusPrefDef = focusModes[i];
            }

            videoFocusVals += focusModes[i] + ";";
            videoFocusEntries += mContext.getText(R.string.focus_edof) + ";";
          }
        }
        else if (focusModes[i].equals(Camera.Parameters.FOCUS_MODE_FIXED)){
          if (isSupported(Camera.Parameters.FOCUS_MODE_FIXED, supportedFocusModes)){
            if (Voyager.photoFocusPrefDef.equals("")){
              Voyager.photoFocusPrefDef = focusModes[i];
            }

            photoFocusVals += focusModes[i] + ";";
            photoFocusEntries += mContext.getText(R.string.focus_fixed) + ";";

            if (Voyager.videoFocusPrefDef.equals("")){
              Voyager.videoFocusPrefDef = focusModes[i];
            }

            videoFocusVals += focusModes[i] + ";";
            videoFocusEntries += mContext.getText(R.string.focus_fixed) + ";";
          }
        }
      }

    // An empty photo list returns before anything is saved, so the video list is not written
    // either, even though it always holds at least cont and infinity.
    if (photoFocusVals.equals(""))
    {
      Helper.writeDebug("no supported focus modes");
      return;
    }

    photoFocusVals = photoFocusVals.substring(0, photoFocusVals.length() - 1);
    photoFocusEntries = photoFocusEntries.substring(0, photoFocusEntries.length() - 1);
    
    Helper.writeDebug("supported photo focus: " + photoFocusVals);
    mPrefEditor.putString("photo_focus_vals", photoFocusVals);
    mPrefEditor.putString("photo_focus_entries", photoFocusEntries);
    mPrefEditor.putString("photo_focus", Voyager.photoFocusPrefDef);
    mPrefEditor.commit();
    
    Helper.writeDebug("default photo focus: " + Voyager.photoFocusPrefDef);

    videoFocusVals = videoFocusVals.substring(0, videoFocusVals.length() - 1);
    videoFocusEntries = videoFocusEntries.substring(0, videoFocusEntries.length() - 1);
    
    Helper.writeDebug("supported video focus: " + videoFocusVals);
    
    // Falls back to infinity when no supported mode filled the video default. This can only happen
    // when continuous video, infinity, auto, EDOF and fixed are all unsupported while some photo
    // mode was found, which the loop above makes impossible. So this line only matters if the loop
    // changes.
    if (Voyager.videoFocusPrefDef.equals(""))
      Voyager.videoFocusPrefDef = Camera.Parameters.FOCUS_MODE_INFINITY;
    
    mPrefEditor.putString("video_focus_vals", videoFocusVals);
    mPrefEditor.putString("video_focus_entries", videoFocusEntries);
    mPrefEditor.putString("video_focus", Voyager.videoFocusPrefDef);
    mPrefEditor.commit();

    Helper.writeDebug("default video focus: " + Voyager.videoFocusPrefDef);
	}
	
	/**
	 * Lists picture sizes ordered by pixel count, each labelled with megapixels. The largest
	 * becomes the photo default, overwriting Voyager.photoResPrefDef on every call.
	 */
	public void buildPhotoResList(){
	  Helper.writeDebug("buildPhotoResList");
	  
		String photoResVals = "";
    String photoResEntries = "";
    
    List<Camera.Size> sizes = mCameraParams.getSupportedPictureSizes();
    
    // The TreeMap sorts ascending by width*height. Two sizes with the same area share a key, so
    // only the later one in the camera's list is kept.
    SortedMap<Integer, String> resSort = new TreeMap<Integer, String>();
    String sizeString = "";
    for (int i = 0; i < sizes.size(); i++){
      Camera.Size size = sizes.get(i);
      String res = size.width + "x" + size.height;
      resSort.put(size.width*size.height, res);
      sizeString += res + ", ";
    }
    
    // After the loop this holds the largest-area size, because the keys are visited in ascending
    // order.
    String lastRes = "";
    Set<Integer> s = resSort.keySet();
    for (Object key : s){
      String res = resSort.get(key).toString();
      lastRes = res;
      
      photoResVals += res + ";";
      
      double pixels = 0;
      try {
        pixels = Double.parseDouble(key.toString());
      } catch (NumberFormatException e){
        continue;
      }
      // Megapixels get two decimals below 1 MP and one decimal at or above it. 640x480 = 307200 px
      // shows as "0.31 MP"; 1920x1080 = 2073600 px shows as "2.1 MP".
      pixels /= 1000000;
      DecimalFormat df;
      if (pixels < 1){
        df = new DecimalFormat("#,###.##");
      } else {
        df = new DecimalFormat("#,###.#");
      }
      photoResEntries += res + " (" + df.format(pixels) + " MP);";
    }

    Voyager.photoResPrefDef = lastRes;
    
    String logMessage = sizeString + "default: " + Voyager.photoResPrefDef;
    Map<String, String> flurryParams = new HashMap<String, String>();
    // The Flurry event uses the device model as the parameter key. Its value is the raw size list
    // followed by the chosen default.
    flurryParams.put(Build.MODEL, logMessage);
    FlurryAgent.logEvent("supportedPictureSize", flurryParams);
    
    photoResVals = photoResVals.substring(0, photoResVals.length() - 1);
    photoResEntries = photoResEntries.substring(0, photoResEntries.length() - 1);
    
    mPrefEditor.putString("photo_res_vals", photoResVals);
    mPrefEditor.putString("photo_res_entries", photoResEntries);
    // Storing the default under photo_res replaces any resolution chosen earlier.
    mPrefEditor.putString("photo_res", Voyager.photoResPrefDef);
    mPrefEditor.commit();

    Helper.writeDebug("default photo resolution: " + Voyager.photoResPrefDef);
	}
	
	/**
	 * Returns the values string of supported scene modes after the "no" entry and saves values and
	 * labels under scene_vals and scene_entries.
	 */
	public String buildSceneModeList(){
	  String sceneModeVals = "no;";
    String sceneModeEntries = mContext.getText(R.string.not_set) + ";";
    
    final Camera.Parameters params = mCameraParams;

    List<String> supportedSceneModes = params.getSupportedSceneModes();
    if (supportedSceneModes == null)
      Helper.writeDebug("supportedSceneModes null");
    else
    {
      // The array order is the display order. Modes the camera reports but this array lacks are
      // never offered. Auto is labelled with the default string, not a scene name.
      String[] sceneModes = {
        Camera.Parameters.SCENE_MODE_AUTO,
        Camera.Parameters.SCENE_MODE_ACTION,
        Camera.Parameters.SCENE_MODE_LANDSCAPE,
        Camera.Parameters.SCENE_MODE_STEADYPHOTO,
        Camera.Parameters.SCENE_MODE_BEACH,
        Camera.Parameters.SCENE_MODE_SNOW,
        Camera.Parameters.SCENE_MODE_CANDLELIGHT,
        Camera.Parameters.SCENE_MODE_SUNSET,
        Camera.Parameters.SCENE_MODE_PARTY,
        Camera.Parameters.SCENE_MODE_FIREWORKS,
        Camera.Parameters.SCENE_MODE_NIGHT,
        Camera.Parameters.SCENE_MODE_HDR
      };

      for (int i = 0; i < sceneModes.length; i++){
        if (sceneModes[i].equals(Camera.Parameters.SCENE_MODE_AUTO)){
          if (isSupported(Camera.Parameters.SCENE_MODE_AUTO, supportedSceneModes)){
            sceneModeVals += sceneModes[i] + ";";
            sceneModeEntries += mContext.getText(R.string.def) + ";";
          }
        }
        else if (sceneModes[i].equals(Camera.Parameters.SCENE_MODE_ACTION)){
          if (isSupported(Camera.Parameters.SCENE_MODE_ACTION, supportedSceneModes)){
            sceneModeVals += sceneModes[i] + ";";
            sceneModeEntries += mContext.getText(R.string.scene_action) + ";";
          }
        }
        else if (sceneModes[i].equals(Camera.Parameters.SCENE_MODE_LANDSCAPE)){
          if (isSupported(Camera.Parameters.SCENE_MODE_LANDSCAPE, supportedSceneModes)){
            sceneModeVals += sceneModes[i] + ";";
            sceneModeEntries += mContext.getText(R.string.scene_landscape) + ";";
          }
        }
        else if (sceneModes[i].equals(Camera.Parameters.SCENE_MODE_STEADYPHOTO)){
          if (isSupported(Camera.Parameters.SCENE_MODE_STEADYPHOTO, supportedSceneModes)){
            sceneModeVals += sceneModes[i] + ";";
            sceneModeEntries += mContext.getText(R.string.scene_steady) + ";";
          }
        }
        else if (sceneModes[i].equals(Camera.Parameters.SCENE_MODE_BEACH)){
          if (isSupported(Camera.Parameters.SCENE_MODE_BEACH, supportedSceneModes)){
            sceneModeVals += sceneModes[i] + ";";
            sceneModeEntries += mContext.getText(R.string.scene_beach) + ";";
          }
        }
        else if (sceneModes[i].equals(Camera.Parameters.SCENE_MODE_SNOW)){
          if (isSupported(Camera.Parameters.SCENE_MODE_SNOW, supportedSceneModes)){
            sceneModeVals += sceneModes[i] + ";";
            sceneModeEntries += mContext.getText(R.string.scene_snow) + ";";
          }
        }
        else if (sceneModes[i].equals(Camera.Parameters.SCENE_MODE_CANDLELIGHT)){
          if (isSupported(Camera.Parameters.SCENE_MODE_CANDLELIGHT, supportedSceneModes)){
          
            sceneModeVals += sceneModes[i] + ";";
            sceneModeEntries += mContext.getText(R.string.scene_candle) + ";";
          }
        }
        else if (sceneModes[i].equals(Camera.Parameters.SCENE_MODE_SUNSET)){
          if (isSupported(Camera.Parameters.SCENE_MODE_SUNSET, supportedSceneModes)){
            sceneModeVals += sceneModes[i] + ";";
            sceneModeEntries += mContext.getText(R.string.scene_sunset) + ";";
          }
        }
        else if (sceneModes[i].equals(Camera.Parameters.SCENE_MODE_PARTY)){
          if (isSupported(Camera.Parameters.SCENE_MODE_PARTY, supportedSceneModes)){
            sceneModeVals += sceneModes[i] + ";";
            sceneModeEntries += mContext.getText(R.string.scene_party) + ";";
          }
        }
        else if (sceneModes[i].equals(Camera.Parameters.SCENE_MODE_FIREWORKS)){
          if (isSupported(Camera.Parameters.SCENE_MODE_FIREWORKS, supportedSceneModes)){
            sceneModeVals += sceneModes[i] + ";";
            sceneModeEntries += mContext.getText(R.string.scene_fireworks) + ";";
          }
        }
        else if (sceneModes[i].equals(Camera.Parameters.SCENE_MODE_NIGHT)){
          if (isSupported(Camera.Parameters.SCENE_MODE_NIGHT, supportedSceneModes)){
            sceneModeVals += sceneModes[i] + ";";
            sceneModeEntries += mContext.getText(R.string.scene_night) + ";";
          }
        }
        else if (sceneModes[i].equals(Camera.Parameters.SCENE_MODE_HDR)){
          if (isSupported(Camera.Parameters.SCENE_MODE_HDR, supportedSceneModes)){
            
            sceneModeVals += sceneModes[i] + ";";
            sceneModeEntries += mContext.getText(R.string.scene_hdr) + ";";
          }
        }
      }
    }

    // The leading "no" entry guarantees there is a character to trim, so a null list gives just
    // "no".
    sceneModeVals = sceneModeVals.substring(0, sceneModeVals.length() - 1);
    sceneModeEntries = sceneModeEntries.substring(0, sceneModeEntries.length() - 1);
    
    Helper.writeDebug("supported scene modes: " + sceneModeVals);
    
    mPrefEditor.putString("scene_vals", sceneModeVals);
    mPrefEditor.putString("scene_entries", sceneModeEntries);
    mPrefEditor.commit();

    return sceneModeVals;
	}
	
	/**
	 * Same pattern as the scene and antibanding lists: a "no" entry, then supported white-balance
	 * modes in array order, saved under white_bal_vals and white_bal_entries. The values string is
	 * returned.
	 */
	public String buildWhiteBalList(){
	  String whiteBalVals = "no;";
    String whiteBalEntries = mContext.getText(R.string.not_set) + ";";

    final Camera.Parameters params = mCameraParams;
    
    List<String> supportedWhiteBalance = params.getSupportedWhiteBalance();
    if (supportedWhiteBalance == null)
      Helper.writeDebug("supportedWhiteBalance null");
    else
    {
      // Auto is labelled with the generic default string. Every other mode gets its own label in
      // the branch below.
      String[] whiteBalModes = {
        Camera.Parameters.WHITE_BALANCE_AUTO ,
        Camera.Parameters.WHITE_BALANCE_DAYLIGHT,
        Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT,
        Camera.Parameters.WHITE_BALANCE_TWILIGHT,
        Camera.Parameters.WHITE_BALANCE_SHADE,
        Camera.Parameters.WHITE_BALANCE_INCANDESCENT ,
        Camera.Parameters.WHITE_BALANCE_FLUORESCENT ,
        Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT ,
      };

      for (int i = 0; i < whiteBalModes.length; i++){
        if (whiteBalModes[i].equals(Camera.Parameters.WHITE_BALANCE_AUTO)){
          if (isSupported(Camera.Parameters.WHITE_BALANCE_AUTO, supportedWhiteBalance)){
            
            whiteBalVals += whiteBalModes[i] + ";";
            whiteBalEntries += mContext.getText(R.string.def) + ";";
          }
        }
        else if (whiteBalModes[i].equals(Camera.Parameters.WHITE_BALANCE_DAYLIGHT)){
          if (isSupported(Camera.Parameters.WHITE_BALANCE_DAYLIGHT, supportedWhiteBalance)){
            
            whiteBalVals += whiteBalModes[i] + ";";
            whiteBalEntries += mContext.getText(R.string.white_bal_day) + ";";
          }
        }
        else if (whiteBalModes[i].equals(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT)){
          if (isSupported(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT, supportedWhiteBalance)){
            
            whiteBalVals += whiteBalModes[i] + ";";
            whiteBalEntries += mContext.getText(R.string.white_bal_cloudy) + ";";
          }
        }
        else if (whiteBalModes[i].equals(Camera.Parameters.WHITE_BALANCE_TWILIGHT)){
          if (isSupported(Camera.Parameters.WHITE_BALANCE_TWILIGHT, supportedWhiteBalance)){
            
            whiteBalVals += whiteBalModes[i] + ";";
            whiteBalEntries += mContext.getText(R.string.white_bal_twilight) + ";";
          }
        }
        else if (whiteBalModes[i].equals(Camera.Parameters.WHITE_BALANCE_SHADE)){
          if (isSupported(Camera.Parameters.WHITE_BALANCE_SHADE, supportedWhiteBalance)){
            
            whiteBalVals += whiteBalModes[i] + ";";
            whiteBalEntries += mContext.getText(R.string.white_bal_shade) + ";";
          }
        }
        else if (whiteBalModes[i].equals(Camera.Parameters.WHITE_BALANCE_INCANDESCENT)){
          if (isSupported(Camera.Parameters.WHITE_BALANCE_INCANDESCENT, supportedWhiteBalance)){
            
            whiteBalVals += whiteBalModes[i] + ";";
            whiteBalEntries += mContext.getText(R.string.white_bal_incandescent) + ";";
          }
        }
        else if (whiteBalModes[i].equals(Camera.Parameters.WHITE_BALANCE_FLUORESCENT)){
          if (isSupported(Camera.Parameters.WHITE_BALANCE_FLUORESCENT, supportedWhiteBalance)){
            
            whiteBalVals += whiteBalModes[i] + ";";
            whiteBalEntries += mContext.getText(R.string.white_bal_fluorescent) + ";";
          }
        }
        else if (whiteBalModes[i].equals(Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT)){
          if (isSupported(Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT, supportedWhiteBalance)){
            
            whiteBalVals += whiteBalModes[i] + ";";
            whiteBalEntries += mContext.getText(R.string.white_bal_warm) + ";";
          }
        }
      }
    }

    whiteBalVals = whiteBalVals.substring(0, whiteBalVals.length() - 1);
    whiteBalEntries = whiteBalEntries.substring(0, whiteBalEntries.length() - 1);

    Helper.writeDebug("supported white balance: " + whiteBalVals);
    mPrefEditor.putString("white_bal_vals", whiteBalVals);
    mPrefEditor.putString("white_bal_entries", whiteBalEntries);
    mPrefEditor.commit();

    return whiteBalVals;
	}

	/**
	 * Picks a preview size close to w by h. It first considers only sizes whose aspect ratio is
	 * within 0.1 of w/h, choosing the one whose height is nearest h. Only if none qualifies does
	 * it pick the nearest height among all sizes. A null list returns null.
	 */
	public Camera.Size getOptimalPreviewSize( List<Camera.Size> sizes, int w, int h )
  {
    if (sizes == null)
      return null;

    Camera.Size optimalSize = null;
    double minHeightDiff = Double.MAX_VALUE;

    // Example: 1280 by 720 gives a target ratio of about 1.78. 640x480 (1.33) is then skipped, and
    // 1280x720 (diff 0) or 1920x1080 (1.78) stay eligible.
    double targetRatio = (double) w / h;

    DecimalFormat df = new DecimalFormat("#,###.##");
    Helper.writeDebug("getOptimalPreviewSize: " + w + "x" + h + ", " + df.format(targetRatio));

    String sizeList = "";
    for (Camera.Size size: sizes) {
      double ratio = (double) size.width / size.height;
      sizeList += size.width + "x" + size.height + " (" + df.format(ratio) + "), ";

      // The tolerance is absolute on width/height, so 16:10 (1.6) and 16:9 (1.78) differ by 0.18
      // and do not match each other.
      if (Math.abs(ratio - targetRatio) > 0.1)
				continue;

      // A strict less-than keeps the earliest size on ties, e.g. heights 700 and 740 for a target
      // of 720 both differ by 20, and the first one listed wins.
      if (Math.abs(size.height - h) < minHeightDiff) {
        optimalSize = size;
        minHeightDiff = Math.abs(size.height - h);
      }
    }
    Helper.writeDebug("previewSizes: " + sizeList.substring(0, sizeList.length() - 2));

    // no size matches the aspect ratio: take the closest height regardless of ratio
    if (optimalSize == null){
      Helper.writeDebug("getOptimalPreviewSize: no preview size matches the aspect ratio");
      // The reset is needed so the second pass compares all sizes from scratch, ignoring the ratio
      // filter.
      minHeightDiff = Double.MAX_VALUE;
      for (Camera.Size size: sizes) {
        if (Math.abs(size.height - h) < minHeightDiff) {
          optimalSize = size;
          minHeightDiff = Math.abs(size.height - h);
        }
      }
    }
    // optimalSize is dereferenced here, so this line relies on the list holding at least one size.
    Helper.writeDebug(String.format("getOptimalPreviewSize: %sx%s", optimalSize.width, optimalSize.height));
    
    return optimalSize;
  }
   
}
