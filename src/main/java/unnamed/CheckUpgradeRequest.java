/*
 * Upgrade check request; forceCheck bypasses the same-day cached result.
 */
package unnamed;

public class CheckUpgradeRequest
{
    public boolean forceCheck;

    public CheckUpgradeRequest(boolean forceCheck)
    {
        this.forceCheck = forceCheck;
    }
}
