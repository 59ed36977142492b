/*
 * Static helpers that take accessibility objects typed as Object, cast them to
 * AccessibilityNodeInfo, CollectionInfo or CollectionItemInfo, and forward them to the platform's
 * setters and obtain factories, so callers can hold these values without naming the platform
 * types.
 */
package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

class AccessibilityNodeInfoCompatKitKat
{
	/**
	 * Throws ClassCastException if obj is not an AccessibilityNodeInfo or collInfo is not a
	 * CollectionInfo.
	 */
	public static void setCollectionInfo( Object obj, Object collInfo )
	{
		((AccessibilityNodeInfo) obj).setCollectionInfo( (AccessibilityNodeInfo.CollectionInfo) collInfo );
	}

	public static void setCollectionItemInfo( Object obj, Object collItemInfo )
	{
		((AccessibilityNodeInfo) obj).setCollectionItemInfo( (AccessibilityNodeInfo.CollectionItemInfo) collItemInfo );
	}

	public static Object obtainCollectionInfo( int rowCount, int columnCount, boolean hierarchical, int selectionMode )
	{
		return AccessibilityNodeInfo.CollectionInfo.obtain( rowCount, columnCount, hierarchical );
	}

	public static Object obtainCollectionItemInfo( int rowIndex, int rowSpan, int columnIndex, int columnSpan, boolean heading )
	{
		return AccessibilityNodeInfo.CollectionItemInfo.obtain( rowIndex, rowSpan, columnIndex, columnSpan, heading );
	}
}
