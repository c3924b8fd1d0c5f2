package ca.jalrorio.ics124.lab6;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Objects;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.LayerUI;

/**
 * Shows a tree as rows of a list: node contents on the left, the graph to the right, and
 * optionally each node's balance. All lists share one model and one selection model, so row i
 * means the same node in every column.
 */
public class NodeVisualizer extends JPanel {
	private static final long serialVersionUID = 1L;

	private static final int GRID_SIZE = 20;
	private static final int PAD = 15;

	private static final Color ADDED = new Color(0, 220, 0);
	private static final Color REMOVED = Color.RED;
	private static final Color PARENT_CHANGED = Color.MAGENTA;

	/**
	 * Reference to the root node we are examining. Used to re-measure the tree as
	 * it updates.
	 */
	private TreeNode<?, ?> rootNode;

	/**
	 * Single model backs a list of the node depth (the "graph" view) and a list of
	 * the text contents (same information shown more specifically).
	 */
	private final NodeListModel measurements;

	/**
	 * Single selection model shared by both the graph and the text contents list.
	 */
	private final ListSelectionModel selectionModel;

	/**
	 * Boolean flag tracks whether we should show highlights for updated tree nodes.
	 */
	private boolean highlightChanges = true;

	/**
	 * Text list of box contents.
	 */
	private JList<WalkRecord> nodeContentList;

	/**
	 * Graph view for node tree layout.
	 */
	private JList<WalkRecord> nodeGraphList;

	/**
	 * Wrapper that customizes L&F
	 */
	private JLayer<JList<? extends Object>> graphLayer;

	/**
	 * Builds the UI on the calling thread and creates no frame; the host adds the panel. Only this
	 * constructor can add the balance column.
	 */
	NodeVisualizer(TreeNode<?, ?> target, boolean showBalance) {
		Objects.requireNonNull(target);
		rootNode = target;
		measurements = new NodeListModel(rootNode);
		selectionModel = new DefaultListSelectionModel();
		selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		buildUI(showBalance);
	}

	/**
	 * Never shows the balance column. Off the EDT it builds the UI there and opens a frame,
	 * waiting until done. If that task fails, the exception is only printed and the constructor
	 * still returns.
	 */
	public NodeVisualizer(TreeNode<?, ?> target) {
		Objects.requireNonNull(target);
		rootNode = target;
		measurements = new NodeListModel(rootNode);
		selectionModel = new DefaultListSelectionModel();
		selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		/*
		 * Normally this constructor creates and shows a JFrame wrapping the observer.
		 * It would be preferable to have this constructor return just the JPanel and
		 * let library users do their own hosting and layout. However, it seems to be
		 * necessary to do the UI construction from the EDT. To be convenient about
		 * something that may or may not be necessary we will do this here. If already
		 * on the EDT, then can just construct everything and return. Otherwise we will
		 * park the thread while the UI is constructed and displayed.
		 */
		if (SwingUtilities.isEventDispatchThread()) {
			// On the EDT no frame is created; the caller must host the panel.
			buildUI(false);
		} else {
			try {
				SwingUtilities.invokeAndWait(() -> {
					buildUI(false);

					JFrame host = new JFrame();
					// Closing this frame ends the whole JVM.
					host.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
					host.add(this);
					host.pack();
					host.setVisible(true);
				});
			} catch (InterruptedException | InvocationTargetException e) {
				e.printStackTrace();
				if (e instanceof InterruptedException)
					Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * List model for the node visualization. The structure of the tree is measured
	 * and information about each node is record as an instance of WalkRecord.
	 *
	 */
	private static class NodeListModel extends AbstractListModel<WalkRecord> {
		private static final long serialVersionUID = 1L;

		/**
		 * List of the node records.
		 */
		private final ArrayList<WalkRecord> content = new ArrayList<>();

		/**
		 * To support sorting and filling in the tree brancches we store the subject
		 * nodes here.
		 */
		private IdentityHashMap<TreeNode<?, ?>, WalkRecord> nodeMap = new IdentityHashMap<>();

		/**
		 * Flag indicating whether the list should include nodes that have been deleted
		 * in the list view.
		 */
		private boolean displayDeleted = true;

		/**
		 * Flag indicating whether the list actually contains the deleted records. If
		 * set to false it will be necessary to re-insert the nodes in
		 * {@linkplain #deletedTrees} before returning them to the List.
		 */
		private boolean deletedIncluded = false;

		/**
		 * List of the deleted trees
		 */
		private final ArrayList<ArrayList<WalkRecord>> deletedTrees = new ArrayList<>();

		/**
		 * Maps each deleted tree to a delete insertion index.
		 */
		private final IdentityHashMap<ArrayList<WalkRecord>, Integer> dInsert = new IdentityHashMap<>();

		/**
		 * Creates a new list model around the given node. No comparison to an old
		 * structure is possible.
		 * 
		 * @param root
		 */
		NodeListModel(TreeNode<?, ?> root) {
			// Root gets depth 0 and no expected parent. With no earlier map, no record is flagged
			// as added or changed.
			measure(root, new WalkRecord(), null, content);
		}

		/**
		 * Iterates over the current nodes and compares them to the old node map to
		 * detect and set record flags indicating whether a node is new, or parent or
		 * balance has changed.
		 * 
		 * 
		 * @param nodes    tracked list of nodes for the new tree
		 * @param oldNodes map of nodes as they existed before the change
		 */
		private void trackChanges(final ArrayList<WalkRecord> nodes,
				IdentityHashMap<TreeNode<?, ?>, WalkRecord> oldNodes) {

			// Nodes are matched by identity, so a node whose content changed is still the same
			// node. A node absent from the old map is new.
			for (WalkRecord newRec : nodes) {
				WalkRecord oldRec = oldNodes.get(newRec.subject);
				if (oldRec == null) {
					newRec.justAdded = true;
				} else {
					// The parent is the node the walk came from, so a node moved under a different
					// parent is flagged even when its own links look right.
					if (oldRec.parent != newRec.parent)
						newRec.parentChanged = true;
					if (oldRec.balance != newRec.balance)
						newRec.balanceChanged = true;
				}
			}
		}

		/**
		 * Refresh the content list with new information.
		 *
		 * @param newRoot
		 */
		public void refresh(TreeNode<?, ?> newRoot) {
			// Taken before clearing so the change event also covers rows past the new end. For
			// example, 10 old rows and 7 new fire a change for rows 0..9.
			int oldSize = content.size();

			// Copy the old map and rebuild from the new sate of the tree.
			IdentityHashMap<TreeNode<?, ?>, WalkRecord> oldNodes = nodeMap;
			// Measuring deleted subtrees below also adds their nodes to this map, so a node inside
			// an already measured deleted subtree is not reported again as a separate deleted
			// tree.
			nodeMap = new IdentityHashMap<>();
			content.clear();
			deletedTrees.clear();
			dInsert.clear();
			deletedIncluded = false;

			measure(newRoot, new WalkRecord(), null, content);

			trackChanges(content, oldNodes);

			// look for nodes that are not reachable in the new state, from the old top down so each
			// deleted subtree is measured from its root
			ArrayList<WalkRecord> oldRecs = new ArrayList<>(oldNodes.values());
			oldRecs.sort(Comparator.comparingInt(rec -> rec.depth));
			for (WalkRecord oldRec : oldRecs) {
				// A record already marked removed on the previous refresh is not reported as
				// removed again.
				if (!oldRec.justRemoved && !nodeMap.containsKey(oldRec.subject)) {
					// found a deleted subtree.
					ArrayList<WalkRecord> deletedTree = new ArrayList<>();
					TreeNode<?, ?> root = oldRec.subject;
					WalkRecord rootRec = new WalkRecord();

					/**
					 * Test the new parent to determine the position of the deleted tree in the
					 * display order.
					 */
					TreeNode<?, ?> parent = null;
					// If getParent throws, the tree is treated as parentless and is appended at
					// the end.
					try {
						parent = root.getParent();
					} catch (Exception e) {
					}

					int insert = -1;
					if (parent != null) {
						WalkRecord parentRec = nodeMap.get(parent);
						if (parentRec != null) {
							// One level below its parent's current row, so it draws as that
							// parent's child.
							rootRec.depth = parentRec.depth + 1;
							WalkRecord oldParentRec = oldNodes.get(parent);
							int parentIndex = content.indexOf(parentRec);

							// Rows run right subtree, node, left subtree, so a former right child
							// goes right above its parent and anything else right below.
							if (oldParentRec != null && oldParentRec.right == root) {
								// was the right child of the parent
								insert = parentIndex;
							} else {
								insert = parentIndex + 1;
							}
						} else {
							// A parent with no record has no row to draw an edge to, so the tree
							// goes in parentless, at the end; measure still flags the link.
							parent = null;
						}
					}
					/**
					 * Store the deleted tree and the index at which to insert it in the final list.
					 */
					dInsert.put(deletedTree, insert);
					// Called after the depth is set, because measure derives child depths from the
					// record passed in.
					measure(root, rootRec, parent, deletedTree);
					// Every node of the subtree is removed, not only its root.
					for (WalkRecord rec : deletedTree)
						rec.justRemoved = true;
					trackChanges(deletedTree, oldNodes);

					// The subtree is unreachable from the new root, so any remaining parent link
					// is inconsistent and is flagged.
					if (parent != null)
						rootRec.parentMismatch = true;

					deletedTrees.add(deletedTree);
				}
			}

			/**
			 * To include the deleted trees in the list here have to insert each tree at the
			 * previously determined location. Then we fire the list contents changed event,
			 * covering both the true list and the deleted trees.
			 */
			if (displayDeleted) {
				insertDeleted();
				deletedIncluded = true;
			}

			// Always at least one row, since measure adds the root, so the end index is never
			// negative.
			super.fireContentsChanged(this, 0, Math.max(oldSize, content.size()) - 1);
		}

		/**
		 * Insert the deleted trees and compute insertion indices for each. Need to
		 * account for all the previous insertions to put each tree in the right index
		 * interval. Returns the location of the first insertion as that gives us where
		 * to begin updated if this is called when deleted trees are already incorporated
		 * and the ensuing change event needs to be generated.
		 * 
		 * @return index of the first insertion
		 */
		private int insertDeleted() {
			// Each tree inserted in the middle shifts later positions down by its size. With trees
			// at 3 and 8 and the first holding 2 rows, the second lands at 10. Appended trees add
			// no offset and do not count as a change, so with only appends this returns the size
			// before insertion.
			int firstChange = content.size();
			int offset = 0;
			// The offsets hold only when trees go in from the top down.
			deletedTrees.sort(Comparator.comparing(dInsert::get));

			for (ArrayList<WalkRecord> deletedTree : deletedTrees) {
				int insert = dInsert.get(deletedTree);
				if (insert == -1) {
					content.addAll(deletedTree);
				} else {
					content.addAll(insert + offset, deletedTree);
					firstChange = Math.min(firstChange, insert);
					offset += deletedTree.size();
				}
			}

			return firstChange;
		}

		/**
		 * Removes the deleted trees from the content list if the list includes them.
		 */
		public void hideDeleted() {
			// Clearing displayDeleted, even before any deleted rows are present, keeps later
			// refreshes from putting them in until showDeleted is called.
			displayDeleted = false;
			if (deletedIncluded) {
				int original = content.size() - 1;
				int min = content.size();

				for (ArrayList<WalkRecord> deletedTree : deletedTrees) {
					// Read before removal, so min is the first row that shifts.
					min = Math.min(content.indexOf(deletedTree.get(0)), min);
					content.removeAll(deletedTree);
				}

				deletedIncluded = false;
				if (deletedTrees.size() > 0) {
					fireContentsChanged(this, min, original);
				}
			}
		}

		/**
		 * Primary tree walk and measurement for each node. Records the left, right,
		 * balance, and content. Searches for cycles and circular trees (a circle reached
		 * from an in-bound path but not part of a cycle itself) and flags in the record
		 * if it finds one.
		 *
		 * @param current the node currently examined
		 * @param rec     the record for this node
		 * @return the height of the subtree
		 */
		private int measure(TreeNode<?, ?> current, WalkRecord rec, TreeNode<?, ?> parent,
				ArrayList<WalkRecord> nodeList) {

			// The node is registered before its children are walked. A link back to any node
			// already seen, through a cycle or a second parent, is then flagged instead of
			// recursing forever.
			rec.subject = current;
			rec.parent = parent;
			nodeMap.put(current, rec);

			// confirm the "correct" parent by identity
			try {
				TreeNode<?, ?> p = current.getParent();
				if (p != parent)
					rec.parentMismatch = true;
			} catch (Exception e) {
				rec.parentThrows = true;
			}

			// populate the left and right bindings, setting "thrown" flags on failure
			try {
				// Each accessor is guarded separately, so one throwing getter leaves the other
				// fields filled.
				rec.left = current.getLeft();
			} catch (Exception e) {
				rec.leftThrows = true;
			}

			try {
				rec.right = current.getRight();
			} catch (Exception e) {
				rec.rightThrows = true;
			}

			try {
				rec.content = String.valueOf(current.getContent());
			} catch (Exception e) {
				rec.contentThrows = true;
			}

			// Heights count nodes: a leaf returns 1 and a missing child counts 0.
			int rightTreeHeight = 0;

			// only descend into a branch if no cycle is detected
			if (rec.right != null) {
				if (nodeMap.get(rec.right) != null) {
					rec.rightCycle = true;
					System.err.println("cycle detected at right branch near content " + rec.content);
				} else {
					WalkRecord rightRec = new WalkRecord();
					rightRec.depth = rec.depth + 1;

					rightTreeHeight = measure(rec.right, rightRec, current, nodeList);
				}
			}

			rec.balance += rightTreeHeight;

			// The node is added after its right subtree and before its left subtree, so the list
			// reads in reverse order with right-hand nodes on top.
			nodeList.add(rec);

			int leftTreeHeight = 0;
			if (rec.left != null) {
				if (nodeMap.get(rec.left) != null) {
					rec.leftCycle = true;
					System.err.println("cycle detected at left branch near content " + rec.content);

				} else {
					WalkRecord leftRec = new WalkRecord();
					leftRec.depth = rec.depth + 1;
					leftTreeHeight = measure(rec.left, leftRec, current, nodeList);
				}
			}

			// Balance is right height minus left height. A node with only a right leaf has balance
			// 1 and height 2.
			rec.balance -= leftTreeHeight;

			return Math.max(leftTreeHeight, rightTreeHeight) + 1;
		}

		@Override
		public int getSize() {
			return content.size();
		}

		@Override
		public WalkRecord getElementAt(int index) {
			return content.get(index);
		}

		/**
		 * Returns -1 for a node with no record, or one whose rows are currently hidden.
		 */
		public int indexOf(TreeNode<?, ?> target) {
			WalkRecord rec = nodeMap.get(target);
			return content.indexOf(rec);
		}

		/**
		 * Display deleted subtrees in the list. If the content list does not already
		 * contain deleted records then the new set will be inserted and a range change
		 * notification will be sent for that range.
		 */
		public void showDeleted() {
			if (!deletedIncluded) {
				int original = content.size();
				int changed = insertDeleted();
				deletedIncluded = true;
				displayDeleted = true;

				// If any tree went in at or before the old end, existing rows shifted, so the
				// change runs from the first insertion to the end. Otherwise rows were only
				// appended. For example, 10 rows plus 3 appended fire an add for 10..12.
				if (original > changed) {
					fireContentsChanged(this, changed, content.size() - 1);
				} else {
					fireIntervalAdded(this, original, content.size() - 1);
				}
			}
		}
	}

	/**
	 * Renders the balance of each node, highlighting nodes that are out of balance.
	 *
	 */
	private static class NodeBalanceRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 1L;
		private static final Border paddingBorder = BorderFactory.createEmptyBorder(0, 10, 0, 0);

		@Override
		public Component getListCellRendererComponent(JList<? extends Object> list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {

			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			// always right justify
			this.setHorizontalAlignment(DefaultListCellRenderer.RIGHT);

			WalkRecord rec = (WalkRecord) value;

			setText(String.valueOf(rec.balance));

			// accentuate anything out of balance by 2 or more (that is:
			// any node that is not balanced and will eventually require
			// rebalancing).
			int balance = Math.abs(rec.balance);
			// A balance of 2 or more is red and bold, and a balance of 1 is orange. Selected rows
			// keep the selection foreground so they stay readable.
			if (balance > 1) {
				if (!isSelected)
					setForeground(Color.RED);
				setText("<html><b>" + getText());
			} else if (balance > 0) {
				if (!isSelected)
					setForeground(Color.ORANGE);
			}

			// pad the cell on the left
			this.setBorder(BorderFactory.createCompoundBorder(this.getBorder(), paddingBorder));

			return this;
		}
	}

	/**
	 * Renders the node contents, highlighting added and removed nodes when enabled.
	 *
	 */
	private static class NodeContentRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 1L;

		private boolean showChanged = false;

		NodeContentRenderer(boolean showChanged) {
			this.showChanged = showChanged;
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends Object> list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {

			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			WalkRecord rec = (WalkRecord) value;
			setText(rec.content);

			// highlight the node if it was removed and options enable highlights
			if (rec.justRemoved && showChanged) {
				setForeground(REMOVED);
			} else if (rec.justAdded && showChanged) {
				setForeground(ADDED);
			}

			return this;
		}
	}

	/**
	 * Renders graph cells.
	 */
	private static class NodeGraphRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 1L;
		/**
		 * instance variable preserves the current record so we can do the drawing in
		 * paint instead of rendered component.
		 */
		private WalkRecord record;

		/**
		 * Flag determines whether added and removed nodes are highlighted. Set at
		 * construction time and can not be changed.
		 */
		private final boolean showChanges;

		NodeGraphRenderer(boolean showChanges) {
			this.showChanges = showChanges;
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends Object> list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			NodeListModel model = (NodeListModel) list.getModel();
			// Kept for paintComponent, which runs right after this call for the same cell.
			record = model.getElementAt(index);

			// adjust the horizontal size to indicate the node depth
			Dimension size = getPreferredSize();
			// Wide enough to hold the node centre plus padding. At depth 2 the cell is 20*3+15 =
			// 75 px wide and the centre is at 55.
			size.width = GRID_SIZE * (record.depth + 1) + PAD;
			// Cleared so the cell paints only the node shape.
			setText(null);
			setPreferredSize(size);

			return this;
		}

		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);

			Rectangle r = getBounds();

			// paint at most 13 pixels tall nodes.
			int nodeSize = Math.min(13, r.height);

			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			float halfSize = nodeSize / 2f;
			Ellipse2D node = new Ellipse2D.Float(-halfSize, -halfSize, nodeSize, nodeSize);

			// offset
			g2.translate(GRID_SIZE * record.depth + PAD, r.height / 2f);

			// Draw as a filled node unless the item was removed.
			if (record.justAdded) {
				g2.fill(node);

				if (showChanges) {
					g2.setColor(ADDED);
					g2.draw(node);
				}
			} else {
				if (record.justRemoved) {
					if (showChanges) {
						g2.setColor(REMOVED);
						// Applied after translate so the outline shrinks about the node centre.
						// With highlights off, removed nodes are not drawn at all.
						g2.scale(0.9, 0.9);
						g2.draw(node);
					}
				} else {
					g2.fill(node);
				}
			}

			g2.dispose();
		}
	}

	/**
	 * Renders edges in the node visualization over the JList of graph nodes.
	 *
	 */
	private static class GraphUI extends LayerUI<JList<? extends Object>> implements ListSelectionListener {
		private static final long serialVersionUID = 1L;

		private JList<? extends Object> list;

		/**
		 * Area of the list occupied by selected nodes.
		 */
		private Path2D selectedClip;

		private final boolean showChanges;

		GraphUI(boolean showChanges) {
			this.showChanges = showChanges;

		}

		@Override
		public void installUI(JComponent c) {
			super.installUI(c);
			// The layer is the installed component; the list it wraps is what gets painted and
			// watched.
			list = (JList<?>) ((JLayer<?>) c).getView();
			list.addListSelectionListener(this);
			// Builds the first selection clip, which paint needs to be non-null before any
			// selection event arrives.
			valueChanged(null);
		}

		@Override
		public void uninstallUI(JComponent c) {
			super.uninstallUI(c);
			// setHighlightChanges replaces this UI, so the old listener must be removed from the
			// shared list.
			list.removeListSelectionListener(this);
		}

		private void paintEdges(Graphics2D g) {
			NodeListModel model = (NodeListModel) list.getModel();
			BasicStroke normalStroke = new BasicStroke();

			for (int i = 0; i < model.getSize(); ++i) {
				WalkRecord from = model.getElementAt(i);

				// If the from node has a parent, draw a connector between them.
				if (from.parent != null) {
					// get the record for the parent
					int toIndex = model.indexOf(from.parent);
					WalkRecord to = model.getElementAt(toIndex);

					// Compute the display coordinates for each node
					Rectangle fromRect = list.getCellBounds(i, i);
					Rectangle toRect = list.getCellBounds(toIndex, toIndex);

					Color old = g.getColor();

					// decorate if the parent changed
					if (from.parentChanged && showChanges)
						g.setColor(PARENT_CHANGED);
					// Removed styling overrides the parent-changed colour. The dash pattern is 3
					// px on and 3 px off.
					if (from.justRemoved && showChanges) {
						g.setColor(REMOVED);
						g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f,
								new float[] { 3.0f }, 0.0f));
					}
					// end points are x, y plus the node shape
					g.drawLine(fromRect.x + GRID_SIZE * from.depth + PAD, fromRect.y + fromRect.height / 2,
							toRect.x + GRID_SIZE * to.depth + PAD, toRect.y + toRect.height / 2);

					// Restored because the same Graphics is reused for every edge in the loop.
					g.setColor(old);
					g.setStroke(normalStroke);

				}
			}
		}

		@Override
		public void paint(Graphics g, JComponent c) {
			// Paint the children first (labels and icons)
			super.paint(g, c);

			// Paint the edges twice to identify the portions that intersect
			// the selected or unselected nodes in the tree.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// First pass draws only inside selected rows, in the selection foreground, so edges
			// stay visible on the selection background.
			g2.setColor(list.getSelectionForeground());

			// render the edges within selected cells
			g2.clip(selectedClip);
			paintEdges(g2);
			g2.dispose();

			// calculate a clip for unselected lines by inverting the selection clip to the
			// full list rectangle
			Path2D.Float unselectedClip = new Path2D.Float(Path2D.WIND_EVEN_ODD);
			Rectangle fullRect = list.getCellBounds(list.getFirstVisibleIndex(), list.getLastVisibleIndex());
			unselectedClip.append(new Rectangle2D.Float(fullRect.x, fullRect.y, fullRect.width, fullRect.height), false);
			unselectedClip.append(selectedClip, false);

			// render the unselected edges
			g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(list.getForeground());
			g2.clip(unselectedClip);
			paintEdges(g2);
			g2.dispose();

		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Recomputed on every selection change and cached for paint.
			int[] selection = list.getSelectedIndices();

			ArrayList<Rectangle> selectedRects = new ArrayList<>();
			for (int i = 0; i < selection.length; ++i) {
				int rowIndex = selection[i];
				selectedRects.add(list.getCellBounds(rowIndex, rowIndex));
			}

			selectedClip = new Path2D.Float();
			selectedRects.forEach(r -> {
				selectedClip.append(new Rectangle2D.Float(r.x, r.y, r.width, r.height), false);
			});
		}
	}

	/**
	 * Builds layout and interface components for the list.
	 *
	 * @param showNodeBalance
	 */
	private void buildUI(boolean showNodeBalance) {

		setLayout(new BorderLayout());
		nodeContentList = new JList<>(measurements);
		nodeGraphList = new JList<>(measurements);
		// The graph list sits in a layer that draws the edges, inside a scroll pane. The content
		// and balance lists form the row header so they scroll vertically with it.
		graphLayer = new JLayer<>(nodeGraphList, new GraphUI(highlightChanges));

		JScrollPane scroller = new JScrollPane(graphLayer);

		// explicitly controls the height at it is never negative
		nodeContentList.setVisibleRowCount(measurements.getSize());
		// One shared selection model, so selecting a row in any column selects it in all.
		nodeContentList.setSelectionModel(selectionModel);
		nodeContentList.setCellRenderer(new NodeContentRenderer(highlightChanges));

		nodeGraphList.setVisibleRowCount(measurements.getSize());
		nodeGraphList.setSelectionModel(selectionModel);
		nodeGraphList.setCellRenderer(new NodeGraphRenderer(highlightChanges));

		JPanel rowHeader = new JPanel();
		rowHeader.setLayout(new BorderLayout());

		rowHeader.add(nodeContentList, BorderLayout.WEST);

		if (showNodeBalance) {
			JList<WalkRecord> nodeBalanceList = new JList<>(measurements);

			// explicitly controls the height at it is never negative
			nodeBalanceList.setVisibleRowCount(measurements.getSize());

			nodeBalanceList.setSelectionModel(selectionModel);
			nodeBalanceList.setCellRenderer(new NodeBalanceRenderer());

			rowHeader.add(nodeBalanceList, BorderLayout.EAST);
		}
		scroller.setRowHeaderView(rowHeader);

		scroller.setBorder(null);

		add(scroller);
	}

	/**
	 * Refreshes the view against the tree structure, starting from the current
	 * root node.
	 */
	public void refresh() {
		refresh(rootNode);
	}

	/**
	 * Refreshes the view against the given tree structure. The view keeps track of
	 * the previous structure and attempts to determine what changed between the old
	 * and new structure.
	 *
	 * @param newRoot
	 */
	public void refresh(TreeNode<?, ?> newRoot) {

		// Translate measurement to list events on the Event Thread.
		if (SwingUtilities.isEventDispatchThread()) {
			rootNode = newRoot;

			// get the current selected node
			int selection = selectionModel.getMinSelectionIndex();
			TreeNode<?, ?> selected = null;
			if (selection != -1)
				selected = measurements.getElementAt(selection).subject;

			// rebuild against the new tree and restore the selection interval
			measurements.refresh(newRoot);
			if (selection != -1) {
				selection = measurements.indexOf(selected);
				selectionModel.setSelectionInterval(selection, selection);
			}

			this.repaint();
		} else {
			// Off the EDT this blocks until the refresh is done. An interrupted wait returns with
			// the interrupt status set again; a failure is rethrown unchecked.
			try {
				// EDT will re-enter this method to do the work
				SwingUtilities.invokeAndWait(() -> {
					this.refresh(newRoot);
				});
			} catch (InterruptedException e1) {
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e1) {
				throw new RuntimeException(e1);
			}
		}
	}

	/**
	 * Toggles display of change highlighting.
	 *
	 * @param highlight
	 */
	public void setHighlightChanges(boolean highlight) {
		// Highlighting also decides whether deleted subtrees appear as rows.
		highlightChanges = highlight;
		if (highlight) {
			measurements.showDeleted();
		} else {
			measurements.hideDeleted();
		}

		// Renderers and the layer UI hold the flag as final, so new ones replace the old.
		nodeGraphList.setCellRenderer(new NodeGraphRenderer(highlight));
		graphLayer.setUI(new GraphUI(highlight));
		nodeContentList.setCellRenderer(new NodeContentRenderer(highlight));

		this.repaint();
	}

	/**
	 * Indicates whether the display is highlighting changes in the tree structure.
	 *
	 * @return
	 */
	public boolean getHighlightChanges() {
		return highlightChanges;
	}
}
