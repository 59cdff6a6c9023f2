/*
 * Declares a double-ended queue contract over Object elements that extends the package's Queue. It
 * pairs first and last variants of insert, remove and inspect operations, and redeclares the
 * queue, stack and collection methods in one place.
 */
package se.lantador.jucbp;

import java.util.Iterator;

public interface Deque extends Queue {

    void addFirst(Object e);

    void addLast(Object e);

    boolean offerFirst(Object e);

    boolean offerLast(Object e);

    Object removeFirst();

    Object removeLast();

    Object pollFirst();

    Object pollLast();

    Object getFirst();

    Object getLast();

    Object peekFirst();

    Object peekLast();

    boolean removeFirstOccurrence(Object o);

    boolean removeLastOccurrence(Object o);

    // *** Queue methods ***
    boolean add(Object e);

    boolean offer(Object e);

    /**
     * remove and poll come from Queue, whose contract has remove throw NoSuchElementException on
     * an empty queue while poll returns null.
     */
    Object remove();

    Object poll();

    Object element();

    Object peek();
    // *** Stack methods ***

    void push(Object e);

    Object pop();
    // *** Collection methods ***

    boolean remove(Object o);

    boolean contains(Object o);

    public int size();

    Iterator iterator();

    Iterator descendingIterator();
}
