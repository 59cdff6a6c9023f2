/*
 * Declares a Queue contract whose put, take and timed offer and poll may wait and throw
 * InterruptedException, plus capacity and drain queries.
 */
package se.lantador.jucbp.concurrent;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import se.lantador.jucbp.Queue;

public interface BlockingQueue extends Queue {

    /**
     * Queue documents add as throwing IllegalStateException when no space is available, where
     * offer returns false.
     */
    boolean add(Object e);

    boolean offer(Object e);

    void put(Object e) throws InterruptedException;

    boolean offer(Object e, long timeout, TimeUnit unit)
            throws InterruptedException;

    Object take()
            throws InterruptedException;

    Object poll(long timeout, TimeUnit unit)
            throws InterruptedException;

    int remainingCapacity();

    boolean remove(Object o);

    public boolean contains(Object o);

    public int drainTo(Collection c);

    public int drainTo(Collection c, int maxElements);
}
