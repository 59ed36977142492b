/*
 * Empty class carrying only Guice's @Singleton annotation.
 */
package unnamed;

import com.google.inject.Singleton;

@Singleton
public class SingletonMarker {
}
