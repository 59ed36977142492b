package unnamed;

/**
 * Result event with no fields of its own beyond what BaseResult carries.
 */
public class EmptyRosterEvent  extends BaseResult{
}
