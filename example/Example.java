/*
 * Runs a fixed-capacity array stack through the lab 3 stack suite, then builds an integer search
 * tree and opens the lab 6 viewer on it. The tree is made of linked nodes with parent links. add
 * walks down from the root by compareTo, and the iterator takes an in-order snapshot. The viewer
 * reads the tree when it is built and again on refresh, so refresh must show any change made
 * between the two.
 */
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

import ca.jalrorio.ics124.lab3.Stack;
import ca.jalrorio.ics124.lab3.Test;
import ca.jalrorio.ics124.lab6.BinaryTree;
import ca.jalrorio.ics124.lab6.TreeNode;
import ca.jalrorio.ics124.lab6.TreeVisualizer;

/**
 * What a student hands in: a stack run through the lab 3 suite, and a search tree shown in the
 * lab 6 viewer. Closing the window ends the program.
 */
public class Example {

  /** The framework calls the stack by reflection, so the class is public. */
  public static class ArrayStack<T> implements Stack<T> {
    /**
     * Slots 0 to size-1 hold the elements from bottom to top; the array never grows, so the
     * capacity given to the constructor is the limit.
     */
    private final Object[] items;
    private int size;

    public ArrayStack(int capacity) {
      items = new Object[capacity];
    }

    public boolean isEmpty() { return size == 0; }

    public int size() { return size; }

    public void push(T element) {
      if (element == null) throw new NullPointerException();
      // A full stack refuses the push instead of resizing: with capacity 3 the fourth push throws.
      if (size == items.length) throw new IllegalStateException("full");
      items[size++] = element;
    }

    /**
     * An empty stack gives null rather than throwing; otherwise the top sits at size-1, so pop
     * decrements first and reads at the new size.
     */
    @SuppressWarnings("unchecked")
    public T pop() { return size == 0 ? null : (T) items[--size]; }

    @SuppressWarnings("unchecked")
    public T peek() { return size == 0 ? null : (T) items[size - 1]; }
  }

  public static class Node<E> implements TreeNode<E, Node<E>> {
    E content;
    Node<E> left, right, parent;

    /**
     * The parent link is set only here, and add only attaches new leaves, so it never goes stale
     * in this tree.
     */
    Node(E content, Node<E> parent) {
      this.content = content;
      this.parent = parent;
    }

    public E getContent() { return content; }
    public void setContent(E content) { this.content = content; }
    public Node<E> getLeft() { return left; }
    public void setLeft(Node<E> left) { this.left = left; }
    public Node<E> getRight() { return right; }
    public void setRight(Node<E> right) { this.right = right; }
    public Node<E> getParent() { return parent; }
  }

  public static class SearchTree<E extends Comparable<? super E>> implements BinaryTree<E> {
    Node<E> root;
    int size;

    public Node<E> rootNode() { return root; }

    public boolean has(E element) {
      Node<E> n = root;
      // Smaller elements lie to the left, so a node whose content compares greater sends the
      // search left; the loop stops on a match or when it steps past a leaf.
      while (n != null && n.content.compareTo(element) != 0)
        n = n.content.compareTo(element) > 0 ? n.left : n.right;
      return n != null;
    }

    public E min() {
      if (root == null) throw new NoSuchElementException();
      Node<E> n = root;
      while (n.left != null) n = n.left;
      return n.content;
    }

    public E max() {
      if (root == null) throw new NoSuchElementException();
      Node<E> n = root;
      while (n.right != null) n = n.right;
      return n.content;
    }

    public boolean add(E element) {
      if (element == null) throw new NullPointerException();
      if (root == null) {
        root = new Node<>(element, null);
      } else {
        Node<E> n = root;
        while (true) {
          // A duplicate returns false before any node is made, so size stays the same. Adding 65
          // to the tree built in main goes right at 50, left at 70 and right at 60, and becomes
          // 60's right child.
          int c = element.compareTo(n.content);
          if (c == 0) return false;
          Node<E> next = c < 0 ? n.left : n.right;
          if (next == null) {
            if (c < 0) n.left = new Node<>(element, n);
            else n.right = new Node<>(element, n);
            break;
          }
          n = next;
        }
      }
      size++;
      return true;
    }

    /** Not part of this example. */
    public boolean remove(E element) { throw new UnsupportedOperationException(); }

    public int size() { return size; }

    public Iterator<E> iterator() {
      // The list is filled once, so the iterator returned is an ascending snapshot that does not
      // see later adds.
      ArrayList<E> out = new ArrayList<>();
      inOrder(root, out);
      return out.iterator();
    }

    private void inOrder(Node<E> n, ArrayList<E> out) {
      if (n == null) return;
      inOrder(n.left, out);
      out.add(n.content);
      inOrder(n.right, out);
    }
  }

  public static void main(String[] args) {
    Test.testStack(ArrayStack::new, 3);

    SearchTree<Integer> tree = new SearchTree<>();
    // Inserting in this order gives a full tree three levels deep, with 50 at the root.
    for (int v : new int[] { 50, 30, 70, 20, 40, 60, 80 }) tree.add(v);
    TreeVisualizer view = new TreeVisualizer(tree);

    // The new node shows in green after the refresh.
    tree.add(65);
    view.refresh();
  }
}
