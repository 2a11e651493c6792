/*
 * Parses the YAML manifest text of each given package into plain YMLManifest objects that list
 * themes and weather icon packs, and caches the list in a static field. loadManifests rebuilds
 * that cache, skips any package whose manifest fails, and records the version of this app's own
 * manifest. getManifest parses one manifest, in which each theme or icon pack entry is either a
 * bare id string or a one-key map from id to details. The two expansion checks then search a
 * loaded list to match themes between this app and expansion packages.
 */
package dorrarix.hdwidgets.managers;

import android.content.Context;

import dorrarix.DorrarixAppImpl;
import dorrarix.hdwidgets.HDWidgetsAppImpl;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class ManifestManager {

	/**
	 * Shared cache that each loadManifests call replaces; null until the first load.
	 */
	private static List<YMLManifest> mManifests;
	/**
	 * Version of this app's own manifest; -1 until loadManifests has loaded it.
	 */
	private static int mBaseYmlVersionNum = -1;
	
	public static class YMLManifest {
		public int version;
		public String packageName;
		public List<YMLTheme> themes;
		public List<YMLWeatherIconPack> weatherIcons;
	}
	
	public static class YMLTheme {
		public String id;
		/**
		 * Becomes true only when the details name an expansionPackageName, unless an explicit
		 * hasExpansion overrides it.
		 */
		public boolean hasExpansion = false;
		public String packageName;
		public String expansionPackageName;
	}
	
	public static class YMLWeatherIconPack {
		public String id;
		public String packageName;
		public boolean colorable = false;
	}
	
	/**
	 * Always reloads, unlike the overload below; isMarketApp is not read.
	 */
	public static List<YMLManifest> getManifests(List<String> packageNames, boolean isMarketApp){
		
		ManifestManager.loadManifests(packageNames);
		return mManifests;
	}
	
	public static List<YMLManifest> getManifests(List<String> packageNames){
		
		// Reuses the cache whatever packages are asked for, so a later call with a different list
		// gets the first load's result.
		if (mManifests == null){
			ManifestManager.loadManifests(packageNames);
		}
		return mManifests;
	}

	
	   
	public static void loadManifests(List<String> pkgs){

		Context ctx = DorrarixAppImpl.getAppContext();
		
		mManifests = null;
		// Each load starts from an empty list, so a package that fails is absent rather than kept
		// from an earlier load.
		mManifests = new ArrayList<YMLManifest>();
		
		long now = System.currentTimeMillis();
		for (String pkgName : pkgs){
			long start = System.currentTimeMillis();
			L.d("Loading manifest - packageName: %s", pkgName);
			try{
				
				YMLManifest manifest = getManifest(ctx, pkgName);
				if (ctx.getPackageName().equals(pkgName)){
					ManifestManager.mBaseYmlVersionNum = manifest.version;
				}
				mManifests.add(manifest);
				long packageLoadTime = System.currentTimeMillis() - start;
				L.d("loaded manifest.packageName: %s", manifest.packageName);
				L.d("loaded manifest packageLoadTime: %s", packageLoadTime);
				
			}catch (Exception e) {
				// Any failure, such as a missing key or a wrong type in the YAML, drops only that
				// package.
				L.e("Could not load manifest for - packageName: %s", pkgName);
				ExceptionLogger.log(e);
			}
		}
		
		long totalLoadTime = System.currentTimeMillis() - now;
		
		L.d("loaded all manifests totalLoadTime: %s", totalLoadTime);
			
	}
	
	public static YMLManifest getManifest(Context ctx, String packageName) throws Exception{
		
		int version;
		
		// The text must parse to a map holding an integer version and an hdwidgets map; otherwise
		// a cast or null access throws to the caller.
		String manifestStr = Util.getRawString(ctx, packageName, "dorrarix_manifest");
			
		// SafeConstructor limits parsing to standard YAML types such as maps, lists, strings,
		// numbers and booleans, which the casts below expect.
		Yaml yaml = new Yaml(new SafeConstructor());
		
		Map<String, Object> y = (Map<String, Object>)yaml.load(manifestStr);		
		
		version = (Integer)y.get("version");			
		Map<String, Object> applicationMap = (Map<String, Object>)y.get("hdwidgets");

		List<Object> iconPacks = null;
		
		List<Object> themes = null;
		if (applicationMap.containsKey("themes")){
			themes = (List<Object>)applicationMap.get("themes");
		}
		if (applicationMap.containsKey("weatherIcons")){
			iconPacks = (List<Object>)applicationMap.get("weatherIcons");	
		}

		YMLManifest manifest = new YMLManifest();
		manifest.packageName = packageName;
		manifest.version = version;
		// themes is always a list, possibly empty, while weatherIcons stays null when there is no
		// weatherIcons key.
		manifest.themes = new ArrayList<YMLTheme>();
		
		if (themes != null){
			
			
			for (Object o : themes){
				
				YMLTheme theme = new YMLTheme();
				// For example, the entry "- clock" gives id clock in this package, while "- clock:
				// {packageName: p}" takes the map branch and uses p.
				if (o instanceof String){
					
					theme.id = (String)o;
					theme.packageName = manifest.packageName;
					
				}else if (o instanceof Map){
					
					Map<String, Object> themeMap = (Map<String, Object>)o;
					
					Set<String> themeKeys = themeMap.keySet();
					
					//if there isn't only 1 theme then this isn't a legit manifest file
					if (themeKeys.size() != 1){
						// Map entries with zero or several keys are skipped, so they do not fail
						// the whole manifest.
						L.e("Problem reading mainfest for - packageName: %s", packageName);
						continue;
					}
					
					// The set has exactly one key here, so the loop only picks it out.
					for (String t:themeKeys){
						theme.id = t;
					}
					
					
					Map<String, Object> themeDetails = (Map<String, Object>)themeMap.get(theme.id);
					
					
					if (themeDetails.containsKey("packageName")){
						theme.packageName = (String)themeDetails.get("packageName");
					}else{
						// Without a packageName in the details, the theme falls back to the
						// manifest's package.
						theme.packageName = manifest.packageName; //default to base app
					}

					// hasExpansion is read only together with expansionPackageName.
					// {expansionPackageName: p} gives true, adding hasExpansion: false turns it
					// off, and hasExpansion alone leaves it false.
					if (themeDetails.containsKey("expansionPackageName")){
						theme.expansionPackageName = (String)themeDetails.get("expansionPackageName");
						
						if (themeDetails.containsKey("hasExpansion")){
							theme.hasExpansion = ((Boolean)themeDetails.get("hasExpansion")).booleanValue();
						}else{
							theme.hasExpansion = true;
						}
						
					}
					
				}
				
				// Entries that are neither strings nor maps are still added, with a null id and
				// package.
				manifest.themes.add(theme);
				
			}
		}
				
		if (iconPacks != null){
			
			manifest.weatherIcons = new ArrayList<YMLWeatherIconPack>();
			
			for (Object o : iconPacks){
				
				YMLWeatherIconPack iconPack = new YMLWeatherIconPack();
				// Icon packs always belong to the manifest's package; unlike themes, their details
				// cannot change it.
				iconPack.packageName = packageName;
				if (o instanceof String){

					iconPack.id = (String)o;
					
					
				}else if (o instanceof Map){
					
					Map<String, Object> iconPackMap = (Map<String, Object>)o;
					Set<String> iconPackKeys = iconPackMap.keySet();
					
					//if there isn't only 1 icon pack then this isn't a legit manifest file
					if (iconPackKeys.size() != 1){
						L.e("Problem reading mainfest for weather icons - packageName: %s", packageName);
						continue;
					}
					
					for (String t:iconPackKeys){
						iconPack.id = t;
					}
					
					Map<String, Object> iconPackMapDetails = (Map<String, Object>)iconPackMap.get(iconPack.id);
					
					// colorable stays false when the key is absent.
					if (iconPackMapDetails.containsKey("colorable")){
						iconPack.colorable = ((Boolean)iconPackMapDetails.get("colorable")).booleanValue();
					}
					
				}
				
				manifest.weatherIcons.add(iconPack);
				
			}
			
		}

		
		
		return manifest;
	}
	
	/**
	 * True only when a manifest whose package equals the theme's expansionPackageName lists a
	 * theme with the same id. The warning is logged for each non-matching theme scanned before a
	 * match.
	 */
	public static boolean isExpansionPackageInstalled( List<YMLManifest> manifests, YMLTheme theme){
		
		if (manifests != null  && theme != null && theme.hasExpansion){
			
			for (YMLManifest mani : manifests){
			
				if (theme.expansionPackageName.equals(mani.packageName)){
		
					for (YMLTheme mTheme : mani.themes){
						
						if (mTheme.id.equals(theme.id)){
							
							return true;
							
						}else{
							
							L.w("Could not find theme in expansion package - manifest.packageName: %s, theme.id: %s", mani.packageName, theme.id);
							
						}
						
					}
					
				}
				
			}
			
		}
		
		return false;
		
	}
	
	/**
	 * Looks only in this app's own manifest for a theme with the same id that names
	 * expansionPackageName. The outer loop stops after that manifest, and the result is false when
	 * the list has no manifest for this app.
	 */
	public static boolean isThemeAnExpansionPack(List<YMLManifest> manifests, String expansionPackageName, YMLTheme theme){
		
		boolean isExpansionPack = false;
		
		for (YMLManifest mani : manifests){
			
			if (mani.packageName.equals(HDWidgetsAppImpl.getAppContext().getPackageName())){
				
				for (YMLTheme mTheme : mani.themes){
					if (expansionPackageName.equals(mTheme.expansionPackageName) &&
							mTheme.id.equals(theme.id)){
						
						isExpansionPack = true;
						break;
						
					}
					
				}
				
				break;
				
			}
			
		}

		return isExpansionPack;
	}
	
}
