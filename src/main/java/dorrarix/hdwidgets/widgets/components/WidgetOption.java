package dorrarix.hdwidgets.widgets.components;

/**
 * Defines a configurable option of a widget component.
 * 
 * Accessor format:
 * widgetpackage/themeid/componentid/optionid
 */
public class WidgetOption {

	/**
	 * Unique identifier for this widget option
	 */
	public String id;
	
	public String themeId;
	
	public String packageName;
	
	public String componentId;

	/**
	 * The string resource id for the title of this widget option
	 */
	public int titleResource;
	/**
	 * The drawable resource id for the icon of this widget option
	 */
	public int iconResource;
	/**
	 * The values this option can take
	 */
	public String[] valueList;
	/**
	 * This is a list of drawable resources that are to be used as icons
	 * representing each option value
	 */
	private String[] previewResources;
	/**
	 * Some times it's just easier to include the preview resources in the
	 * widgetResources so that we don't have to specify an image twice
	 */
	public boolean useActualAsPreview = false;
	
	/**
	 * Some times the preview resource have the name theme id aready in them
	 */
	public boolean addThemeIdToPreviewImage = false;
	/**
	 * Something to say if this option can be selected from the app's interface
	 */
	public boolean selectable = true;
	
	
	/**
	 * If this class is null, it is ignored.
	 * However if it is set, it is used to select the option value.
	 */
	public Class<?> selectionActivityClass = null;
	
	/**
	 * Prefix prepended to an option value to form the widget resource name
	 */
	public String resourcePrefix = "";
	
	public String previewResourcePrefix = "";
	
	public String defaultValue;
	
	public WidgetOption(){}
	
	/**
	 * Gets the resource string which will be applied to a widget
	 * @param value the value of this option
	 * @return resrouce value to be applied for this option value
	 */
	public String getWidgetResource(String value){
		// "bg_none" is passed through without the prefix. value must be non-null.
		if(value.equals("bg_none")) return "bg_none";
		
		return this.resourcePrefix + value;
	}
	
	/**
	 * index must lie within valueList. "bg_none" again skips the prefix.
	 */
	public String getPreviewResource(int index){
		if(valueList[index].equals("bg_none")) return "bg_none";
		
		return previewResourcePrefix + this.valueList[index];
	}
	
	/**
	 * Follows the accessor format above: package "a", theme "b", component "c", option "d" gives
	 * "a/b/c/d". Null fields print as "null".
	 */
	public String getUniqueId(){
		StringBuilder buff = new StringBuilder(String.valueOf(packageName));
		buff.append("/").append(themeId).append("/").append(componentId).append("/").append(id);
		return buff.toString();
	}
}
