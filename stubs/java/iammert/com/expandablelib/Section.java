// Stands in for the expandablelib library's Section: one parent row and its child rows.
package iammert.com.expandablelib;

import java.util.ArrayList;
import java.util.List;

public class Section<P, C> {
    public P parent;
    public List<C> children = new ArrayList<>();
    public boolean expanded;
}
