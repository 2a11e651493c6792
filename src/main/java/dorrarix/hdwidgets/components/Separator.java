/*
 * A widget component that draws and listens for nothing: it asks for no broadcast intents and its
 * update does no work and always reports success. It keeps only a count, 1 by default, which
 * either the params constructor or setParams can replace from a "count" entry.
 */
package dorrarix.hdwidgets.components;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.models.WidgetModel;

import java.util.ArrayList;
import java.util.Map;

public class Separator
  extends WidgetComponent
{
  /**
   * Replaced only when a params map holds a "count" key, whose value must be an Integer or the
   * cast throws.
   */
  protected int $count = 1;
  
  public Separator(String $package, String $theme, String $res)
  {
    super($package, $theme, $res);
  }
  
  public Separator(String $package, String $theme, String $res, Map $params)
  {
    this($package, $theme, $res);
    if ($params.containsKey("count")) {
      this.$count = ((Integer)$params.get("count")).intValue();
    }
  }
  
  public String[] getAssociatedIntents(Context $context, WidgetModel $widgetModel)
  {
    return new String[0];
  }
  
  public void setOptions(ArrayList<WidgetOption> $options)
  {
    // The list is stored as given, so later changes by the caller show through here.
    this.mOptions = $options;
  }
  
  public void setParams(Map $params)
  {
    // A null map or one without "count" leaves the current value unchanged.
    if ($params != null && $params.containsKey("count")) {
      this.$count = ((Integer)$params.get("count")).intValue();
    }
  }
  
  public boolean update(Context $context, RemoteViews $views, View $view, int $widgetId, Intent $intent, WidgetModel $widgetModel)
  {
    return true;
  }
}
