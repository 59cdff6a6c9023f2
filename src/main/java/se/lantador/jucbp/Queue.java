package se.lantador.jucbp;

import java.util.Collection;

/**
 * Elements are plain Object without type parameters. Because poll and peek signal an empty queue
 * by returning null, a stored null element cannot be told apart from an empty queue through those
 * methods.
 */
public interface Queue extends Collection {

    /**
     * Inserts the specified element into this queue if it is possible to do
     * so immediately without violating capacity restrictions,
     * returning true upon success and throwing an IllegalStateException
     * if no space is currently available.
     *
     * @return true (as specified by Collection.add(E))
     * @throws IllegalStateException if the element cannot be added at this
     * time due to capacity restrictions
     * @throws ClassCastException if the class of the specified element
     * prevents it from being added to this queue
     * @throws NullPointerException if the specified element is null and
     * this queue does not permit null elements
     * @throws IllegalArgumentException if some property of the specified
     * element prevents it from being added to this queue
     */
    boolean add(Object e);

    /**
     * Inserts the specified element into this queue if it is possible to do
     * so immediately without violating capacity restrictions.
     * When using a capacity-restricted queue, this method is generally
     * preferable to add, which can fail to insert an element only
     * by throwing an exception.
     *
     * @param e the element to add
     * @return true if the element was added to this queue, else
     * false
     * @throws ClassCastException if the class of the specified element
     * prevents it from being added to this queue
     * @throws NullPointerException if the specified element is null and
     * this queue does not permit null elements
     * @throws IllegalArgumentException if some property of the specified
     * element prevents it from being added to this queue
     */
    boolean offer(Object e);

    /**
     * Retrieves and removes the head of this queue.  This method differs
     * from poll only in that it throws an exception if this queue is
     * empty.
     *
     * @return the head of this queue
     * @throws NoSuchElementException if this queue is empty
     */
    Object remove();

    /**
     * Retrieves and removes the head of this queue,
     * or returns null if this queue is empty.
     *
     * @return the head of this queue, or null if this queue is empty
     */
    Object poll();

    /**
     * Retrieves, but does not remove, the head of this queue.  This method
     * differs from peek only in that it throws an exception if this
     * queue is empty.
     *
     * @return the head of this queue
     * @throws NoSuchElementException if this queue is empty
     */
    Object element();

    /**
     * Retrieves, but does not remove, the head of this queue,
     * or returns null if this queue is empty.
     *
     * @return the head of this queue, or null if this queue is empty
     */
    Object peek();
}
