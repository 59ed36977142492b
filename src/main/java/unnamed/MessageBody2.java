/*
 * Marker interface for message bodies, adding nothing beyond Serializable.
 */
package unnamed;

import java.io.Serializable;

public interface MessageBody2 extends Serializable {

}
