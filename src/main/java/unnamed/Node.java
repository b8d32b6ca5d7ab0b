/*
 * A doubly linked list cell holding one item with next and prev links.
 */
package unnamed;

public final class Node {
    public Object item;
    public Node next;
    public Node prev;

    public Node(Object item, Node next, Node prev) {
        this.item = item;
        this.next = next;
        this.prev = prev;
    }
}
