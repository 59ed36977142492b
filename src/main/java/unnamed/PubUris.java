/*
 * Holds a fixed group of nine integer codes in a public static HashSet, filled once by an
 * anonymous subclass's initializer block.
 */
package unnamed;

import java.util.HashSet;

public class PubUris {
    public static final HashSet<Integer> uris = new HashSet<Integer>() {{
        add(26869777);
        add(26869778);

        add(26869761);
        add(26869762);

        add(26869773);
        add(26869775);

        add(26869769);
        add(26869770);

        add(26869803);
    }};
}
