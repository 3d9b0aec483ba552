/**
 * Singly linked list of sprites. add walks from head to the last node and appends there, so each
 * insertion takes linear time; clear unlinks every node and drops the head.
 */
public class ItemList {
	Node head=null;
	public ItemList(){
	}
	public void add(Sprite item){
		Node nd= new Node(item);
		if (head!=null){
			Node prev, cur;
			prev=head;
			cur=head;

			// walk to the last node
			while (cur!=null) {
				prev=cur;
				cur=cur.next;
			}
			if (prev==cur){
				nd.next=head;
				head=nd;
			}else{
				nd.next=prev.next;
				prev.next=nd;
			}
		}else{
			head=nd;
		}
	}
	public void clear(){
		Node prev, cur;
		prev=head;
		cur=head;

		while (cur!=null) {
			prev=cur;
			cur=cur.next;
			prev.item=null;
			prev.next=null;
		}
		if (head!=null) {
			head.item=null;
			head.next=null;
			head=null;
		}
	}
}
