/*
 * Adds nothing to ConfigureActivity; only its class, passed to ConfigureFragment, differs.
 */
package dorrarix.hdwidgets.activities.configure;

public class ConfigureActivity0x0 extends ConfigureActivity {

}
