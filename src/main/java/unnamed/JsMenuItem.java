/*
 * One menu entry parsed from a page's menu URL, holding its title, its id and the callback name
 * shared by the whole menu.
 */
package unnamed;

public class JsMenuItem {
    public String title;
    public String callback;
    public String id;

    public JsMenuItem(String title, String id, String callback) {
        this.title = title;
        this.callback = callback;
        this.id = id;
    }
}
