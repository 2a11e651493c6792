package dorrarix.hdwidgets.widgets;

import android.content.Context;
import android.content.Intent;

import dorrarix.hdwidgets.widgets.components.IWidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;

import java.util.ArrayList;

/**
 * A visual style a widget model can use, identified by getId(), which also names the style in
 * analytics events.
 */
public interface IWidgetStyle {

	/*
	 * Widget style identity
	 */
	public String getId();
	public String getThemeId();
	public String getTitle();
	public String getThemeTitle(Context context);
	public String getThemeShortTitle(Context context);
	public int getThumbnail();
	
	/**
	 * The componentIndex selects which of this style's components the intent is checked against.
	 */
	public boolean isIntentRelevant(int componentIndex, Intent intent);
	
	public int getLayoutResource();
	public int getPreviewResource();
	
	/**
	 * Returns a list of components that can be configured by user.   Components not
	 * on the the list should be assumed as fixed for the style and can't be chosen
	 * or configured by the user.
	 */
	public ArrayList<IWidgetComponent> getUserComponents();

	/**
	 * Returns a list of REQUIRED Intents that can be used to trigger updates.
	 */
	public ArrayList<String> getAssociatedIntents(int updateFrequency);

    /** Indicates options supported by style */
    public boolean hasOption(String option);
    /**
     * Styles can report options through hasOption() or list them all with getOptions().
     */
    public WidgetOption [] getOptions();
    public IWidgetComponent[] getComponents();
    
}
