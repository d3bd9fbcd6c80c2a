/**
 * A node in a doubly linked list that can remove itself by joining its two neighbours, and that
 * refuses to unlink when it has neither.
 */
class ListItem   
{
    ListItem previous = null;     
    ListItem next = null;
   
    protected ListItem()
    {
    }
   
    void unlink()
    {
        if ((previous == null) && (next == null))
            throw new IllegalArgumentException("ListItem: remove item not in a list");
       
        if (previous != null)
            previous.next = this.next;
        next.previous = this.previous;
        previous = null;
        next = null;
    }
}
