/*
 * Plain holder pairing a numeric id with a name, both public.
 */
package unnamed;

public class IdName {
    public long id;
    public String name;
}
