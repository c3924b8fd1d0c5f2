/*
 * Checks what a NodeVisualizer lists for a tree, read row by row through Trees.rows as
 * content:depth, with + for a node added and - for one removed since the previous walk. Rows run
 * from the largest value down to the smallest. A refresh keeps removed subtrees beside their old
 * parents and drops them on the next refresh. Links that loop back, or getters that throw, are
 * recorded in the row instead of being followed. All Swing work runs inside invokeAndWait.
 */
package ca.jalrorio.ics124.lab6;

import static ca.jalrorio.ics124.lab6.Trees.paint;
import static ca.jalrorio.ics124.lab6.Trees.records;
import static ca.jalrorio.ics124.lab6.Trees.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ca.jalrorio.ics124.lab6.Trees.Node;
import ca.jalrorio.ics124.lab6.Trees.SearchTree;

class NodeVisualizerTest {

	@Test
	void refreshesAgainstANewRoot() throws Exception {
		SearchTree first = new SearchTree(2, 1, 3);
		SearchTree second = new SearchTree(7, 9);
		SwingUtilities.invokeAndWait(() -> {
			NodeVisualizer graph = new NodeVisualizer(first.root);
			assertEquals(List.of("3:1", "2:0", "1:1"), rows(graph));
			// Even with highlighting off, the rows of the new root are still marked added, as the
			// + rows below show, and no row of the first tree comes back as removed.
			assertTrue(graph.getHighlightChanges());

			graph.setHighlightChanges(false);
			assertFalse(graph.getHighlightChanges());
			graph.refresh(second.root);
			assertEquals(List.of("9:1+", "7:0+"), rows(graph));
		});
	}

	@Test
	void aSubtreeCutOffWholeShowsInItsOldShape() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The old nodes sit in an identity map whose order changes from tree to tree.
			for (int i = 0; i < 20; i++) {
				// Cutting off 70 removes 70, 60, 80, 65, 75 and 85 in one step; the expected rows
				// list them at their old depths, marked -.
				SearchTree tree = new SearchTree(50, 30, 70, 20, 40, 60, 80, 65, 75, 85);
				NodeVisualizer graph = new NodeVisualizer(tree.root);
				tree.root.right = null;
				graph.refresh();
				assertEquals(List.of("85:3-", "80:2-", "75:3-", "70:1-", "65:3-", "60:2-", "50:0", "40:2", "30:1", "20:2"),
						rows(graph));
				// The cut-off subtree is still walked as a tree, so no row may report a left or
				// right link back to a node already seen.
				assertTrue(records(graph).stream().noneMatch(r -> r.leftCycle || r.rightCycle));
				// Rows already shown as removed are not reported again.
				graph.refresh();
				assertEquals(List.of("50:0", "40:2", "30:1", "20:2"), rows(graph));
			}
		});
	}

	@Test
	void removedSubtreesGoBesideTheirParentsWhateverTheirDepth() throws Exception {
		SearchTree tree = new SearchTree(50, 30, 70, 20, 80, 85);
		SwingUtilities.invokeAndWait(() -> {
			NodeVisualizer graph = new NodeVisualizer(tree.root);
			// 20 is the shallower, so it is found first, but its rows go below those of 85.
			tree.remove(85);
			tree.remove(20);
			graph.refresh();
			// 85 was a child of 80 at depth 3, so its row stays just above 80; 20 stays next to
			// its parent 30.
			assertEquals(List.of("85:3-", "80:2", "70:1", "50:0", "30:1", "20:2-"), rows(graph));
		});
	}

	@Test
	void malformedTreesAreRecordedNotFollowed() throws Exception {
		SearchTree tree = new SearchTree(50, 30, 70);
		// 30 links back to its parent.
		tree.root.left.right = tree.root;
		// Replacing 70 with a node whose getters throw checks that the walk records each failure
		// in that node's row and carries on.
		tree.root.right = new Node(70, tree.root) {
			@Override
			public Integer getContent() { throw new IllegalStateException("content"); }
			@Override
			public Node getLeft() { throw new IllegalStateException("left"); }
		};
		SwingUtilities.invokeAndWait(() -> {
			List<WalkRecord> rows = records(new NodeVisualizer(tree.root));
			assertEquals(3, rows.size());
			assertTrue(rows.get(0).contentThrows);
			assertTrue(rows.get(0).leftThrows);
			// The throwing right child comes first and 30 comes last; 30's right link back to the
			// root is flagged rightCycle and not walked again, which keeps the count at three
			// rows.
			assertTrue(rows.get(2).rightCycle);
			assertEquals("30", rows.get(2).content);
		});
	}

	@Test
	void aRemovedNodeWhoseParentLinkLeadsOutOfTheTreeStillPaints() throws Exception {
		SearchTree tree = new SearchTree(50, 30, 20);
		SwingUtilities.invokeAndWait(() -> {
			NodeVisualizer graph = new NodeVisualizer(tree.root);
			// 20 takes the place of 30 but keeps its link to it; then 20 goes too.
			tree.root.left = tree.root.left.left;
			graph.refresh();
			// 20 is now detached as well, while its parent link still names 30, which is no longer
			// in the tree. Its row therefore sits at depth 0 and is flagged parentMismatch.
			tree.root.left = null;
			graph.refresh();
			assertEquals(List.of("50:0", "20:0-"), rows(graph));
			assertTrue(records(graph).get(1).parentMismatch);
			// Painting must get through such a row without throwing.
			paint(graph);
		});
	}
}
