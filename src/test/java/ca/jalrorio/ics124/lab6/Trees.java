/*
 * Supplies the integer search tree that the viewer tests walk, plus helpers that read back what a
 * NodeVisualizer shows. remove unlinks a node but leaves that node's own parent field unchanged,
 * so tests can build stale links and detached subtrees. records and rows reach into the
 * visualizer's components: component 0 is a scroll pane whose row header holds a list of walk
 * records, and rows turns each record into a short string for assertions.
 */
package ca.jalrorio.ics124.lab6;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

/**
 * A search tree with parent links, as a student would hand in, and readers of what a
 * NodeVisualizer shows.
 */
final class Trees {
	private Trees() {}

	static class Node implements TreeNode<Integer, Node> {
		Integer content;
		Node left, right, parent;

		Node(Integer content, Node parent) {
			this.content = content;
			this.parent = parent;
		}

		public Integer getContent() { return content; }
		public void setContent(Integer content) { this.content = content; }
		public Node getLeft() { return left; }
		public void setLeft(Node left) { this.left = left; }
		public Node getRight() { return right; }
		public void setRight(Node right) { this.right = right; }
		public Node getParent() { return parent; }
	}

	static class SearchTree implements BinaryTree<Integer> {
		Node root;
		int size;

		/**
		 * Values are added in the order given, so that order decides the shape; add skips
		 * duplicates.
		 */
		SearchTree(int... values) {
			for (int v : values) add(v);
		}

		public Node rootNode() { return root; }

		Node find(Integer element) {
			Node n = root;
			// Matches with equals and chooses a direction with < on unboxed ints, so a null
			// element throws on unboxing unless the tree is empty.
			while (n != null && !n.content.equals(element))
				n = element < n.content ? n.left : n.right;
			return n;
		}

		public boolean has(Integer element) { return find(element) != null; }

		public Integer min() {
			if (root == null) throw new NoSuchElementException();
			Node n = root;
			while (n.left != null) n = n.left;
			return n.content;
		}

		public Integer max() {
			if (root == null) throw new NoSuchElementException();
			Node n = root;
			while (n.right != null) n = n.right;
			return n.content;
		}

		public boolean add(Integer element) {
			// parent trails one step behind n, so when n steps past a leaf it names the node to
			// hang the new leaf on, or null for an empty tree.
			Node parent = null;
			Node n = root;
			while (n != null) {
				if (n.content.equals(element)) return false;
				parent = n;
				n = element < n.content ? n.left : n.right;
			}
			n = new Node(element, parent);
			if (parent == null) root = n;
			else if (element < parent.content) parent.left = n;
			else parent.right = n;
			size++;
			return true;
		}

		/** The removed node keeps its parent link. */
		public boolean remove(Integer element) {
			Node n = find(element);
			if (n == null) return false;
			// A node with two children takes the content of its in-order successor, the leftmost
			// node of its right subtree, and that successor, which has no left child, is unlinked
			// instead. Removing 50 from 50, 30, 70, 60 copies 60 into the root and unlinks the
			// node that held 60.
			if (n.left != null && n.right != null) {
				Node next = n.right;
				while (next.left != null) next = next.left;
				n.content = next.content;
				n = next;
			}
			Node child = n.left != null ? n.left : n.right;
			// The child's parent link moves up, but n.parent is left as it was; this lets the
			// visualizer tests see removed nodes that still point into the tree.
			if (child != null) child.parent = n.parent;
			if (n.parent == null) root = child;
			else if (n.parent.left == n) n.parent.left = child;
			else n.parent.right = child;
			size--;
			return true;
		}

		public int size() { return size; }

		/** The viewer never iterates. */
		public Iterator<Integer> iterator() { throw new UnsupportedOperationException(); }
	}

	/**
	 * Adds only the BalancedBTree type, which makes the viewer show its balance column; no
	 * rebalancing happens.
	 */
	static class BalancedTree extends SearchTree implements BalancedBTree<Integer> {
		BalancedTree(int... values) { super(values); }
	}

	static JPanel rowHeader(NodeVisualizer graph) {
		// Component 0 of the visualizer is cast to a scroll pane, and its row-header view is the
		// panel of per-row columns.
		return (JPanel) ((JScrollPane) graph.getComponent(0)).getRowHeader().getView();
	}

	/** Lays the view out at a fixed size and paints it off screen. */
	static void paint(Container view) {
		view.setSize(300, 300);
		// Every nested container is laid out first, so the components have sizes before they are
		// painted.
		layOut(view);
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		view.paint(image.getGraphics());
	}

	private static void layOut(Container container) {
		// The parent's layout runs before its children's, so each child is sized before it lays
		// out its own children.
		container.doLayout();
		for (Component child : container.getComponents())
			if (child instanceof Container) layOut((Container) child);
	}

	static List<WalkRecord> records(NodeVisualizer graph) {
		// The first row-header column is the list whose model holds one WalkRecord per row, from
		// top to bottom.
		ListModel<?> model = ((JList<?>) rowHeader(graph).getComponent(0)).getModel();
		List<WalkRecord> out = new ArrayList<>();
		for (int i = 0; i < model.getSize(); i++) out.add((WalkRecord) model.getElementAt(i));
		return out;
	}

	/** Each row as content:depth, with + for an added node and - for a removed one. */
	static List<String> rows(NodeVisualizer graph) {
		List<String> out = new ArrayList<>();
		for (WalkRecord r : records(graph))
			out.add(r.content + ":" + r.depth + (r.justAdded ? "+" : "") + (r.justRemoved ? "-" : ""));
		return out;
	}
}
