/*
 * Base for cloneable animators. Copying keeps every field but gives the copy its own listener
 * list, so adding listeners to a copy or removing them from it leaves the original untouched.
 */
package unnamed;

import java.util.ArrayList;

public abstract class Animator implements Cloneable {

    ArrayList<AnimatorListener> listeners = null;

    @Override
    public Object clone() {
        return copy();
    }

    public void notifyChanged() {
    }

    public Animator copy() {
        Animator anim = null;
        try {
            // Object.clone copies fields shallowly, so the list is rebuilt below; the listener
            // objects themselves stay shared between original and copy.
            anim = (Animator) super.clone();
            if (listeners != null) {
                ArrayList<AnimatorListener> listenersToClone = listeners;
                anim.listeners = new ArrayList<>();
                int numListeners = listenersToClone.size();
                for (int i = 0; i < numListeners; i++) {
                    anim.listeners.add(listenersToClone.get(i));
                }
            }
        } catch (CloneNotSupportedException e) {
            // Won't reach here
            throw new AssertionError();
        }
        return anim;
    }
}
