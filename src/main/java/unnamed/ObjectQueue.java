/*
 * First-in first-out queue of objects, synchronized on the queue itself: add links new items just
 * before the sentinel head, so at the tail, and poll takes the node after it, so the oldest.
 * addBefore and unlink keep size in step with the links.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class ObjectQueue
{
	// circular doubly linked list around a sentinel head node
	private Node head;
	public int size;

	public ObjectQueue()
	{
		super();
		this.head = new Node( null , null , null );
		this.head.next = this.head;
		this.head.prev = this.head;
	}

	/**
	 * Returns null when empty, so a queued null cannot be told apart from an empty queue.
	 */
	public final synchronized Object poll()
	{
		if ( this.size == 0 )
		{
			return null;
		}
		else
		{
			Object obj = this.head.next.item;
			this.unlink( this.head.next );
			return obj;
		}
	}

	public final synchronized void add( Object obj )
	{
		this.addBefore( obj , this.head );
	}

	public final synchronized boolean isEmpty()
	{
		if ( this.size == 0 )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Removes only the first match, by equals or, for null, the first null item; returns false if
	 * none matches.
	 */
	public final synchronized boolean remove( Object obj )
	{
		if ( obj == null )
		{
			for ( Node node = this.head.next; node != this.head; node = node.next )
			{
				if ( node.item == null )
				{
					this.unlink( node );
					return true;
				}
			}
		}
		else
		{
			for ( Node node = this.head.next; node != this.head; node = node.next )
			{
				if ( obj.equals( node.item ) )
				{
					this.unlink( node );
					return true;
				}
			}
		}
		return false;
	}

	private Node addBefore( Object item , Node node )
	{
		Node e = new Node( item , node , node.prev );
		e.prev.next = e;
		e.next.prev = e;
		this.size = this.size + 1;
		return e;
	}

	private void unlink( Node node )
	{
		// Guards the sentinel, which must never be unlinked.
		if ( node == this.head )
		{
			throw new NoSuchElementException();
		}
		else
		{
			node.prev.next = node.next;
			node.next.prev = node.prev;
			this.size = this.size - 1;
			return;
		}
	}
}
