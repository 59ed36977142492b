/*
 * Pairs two crop edges, which callers read as first and second.
 */
package unnamed;

public class EdgePair {

    public CropEdge first;
    public CropEdge second;

    public EdgePair(CropEdge edge1, CropEdge edge2) {
        first = edge1;
        second = edge2;
    }

}
