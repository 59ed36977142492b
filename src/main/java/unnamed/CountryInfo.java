/*
 * Serializable record of a country's code, names and phone prefix. compareTo orders by countryCn
 * in reverse, so sorting gives descending Chinese names.
 */
package unnamed;

import java.io.Serializable;

/*
 * 国家信息
 */
public class CountryInfo implements Serializable, Comparable {

    /** 国家代码 */
    public String countryCode;

    /** 国家中文 */
    public String countryCn;

    /** 国家英文 */
    public String countryEn;

    /** 电话区号 */
    public String phoneCode;

    @Override
    public int compareTo(Object another) {
        if (this == another)
        {
            return 0;
        }
        else if (another != null && another instanceof CountryInfo)
        {
            return ((CountryInfo) another).countryCn.compareTo(countryCn);
        }
        else
        {
            // Any other object, including null, compares as -1.
            return -1;
        }
    }
}
