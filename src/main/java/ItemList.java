/**
 * Chains items off a sentinel head: addFirst puts the newest item at head.previous, first returns
 * it, and next follows previous links toward older items until null. An item with both links null
 * counts as outside the list.
 */
class ItemList
{
	private final ListItem head;
	
	ItemList()
	{
		head = new ListItem();
	}
	
	ListItem first()
	{
		return head.previous;
	}

	ListItem next(ListItem item)
	{
		if ((item.previous == null) && (item.next == null))
			throw new IllegalArgumentException("ListItem: getNext from item not in list");
		return item.previous;
	}
	
	void remove(ListItem item)
	{
		item.unlink();
	}

	void addFirst(ListItem item)
	{
		if ((item.previous != null) || (item.next != null))
			throw new IllegalArgumentException("DoublyLinkedList: addFirst item already in list");
		
		item.previous = head.previous;
		if (item.previous != null)
			item.previous.next = item;
		item.next = head;
		head.previous = item;
	}
}
