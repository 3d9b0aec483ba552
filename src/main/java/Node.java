/**
 * One link of ItemList, holding a sprite and the following node.
 */
public class Node {
	 public Node next;
	 public Sprite item;
	 public Node(Sprite item) {
		 this.next = null;
		 this.item = item;
	 }
}
