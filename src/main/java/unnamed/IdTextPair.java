/*
 * Immutable pair of two values, read directly through its first and second fields.
 */
package unnamed;

final class IdTextPair<I, N> {

    final I first;
    final N second;

    IdTextPair(I first, N second) {
        this.first = first;
        this.second = second;
    }

}
