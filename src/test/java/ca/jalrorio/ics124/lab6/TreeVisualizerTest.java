/*
 * Checks the TreeVisualizer window: the min, max and size labels, the box holding either the node
 * graph or an "empty tree" placeholder, and the balance column added for trees that implement
 * BalancedBTree. It also checks how refresh and the show-changes box change the rows. Each test
 * builds and inspects its Swing components inside invokeAndWait.
 */
package ca.jalrorio.ics124.lab6;

import static ca.jalrorio.ics124.lab6.Trees.rowHeader;
import static ca.jalrorio.ics124.lab6.Trees.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ca.jalrorio.ics124.lab6.Trees.BalancedTree;
import ca.jalrorio.ics124.lab6.Trees.SearchTree;

class TreeVisualizerTest {

	@Test
	void showsTheGraphAndStatistics() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			TreeVisualizer view = new TreeVisualizer(new SearchTree(50, 30, 70, 20, 40, 60, 80));
			assertEquals("20", view.min.getText());
			assertEquals("80", view.max.getText());
			assertEquals("7", view.size.getText());
			assertSame(view.graph, view.graphBox.getComponent(0));
			assertEquals(List.of("80:2", "70:1", "60:2", "50:0", "40:2", "30:1", "20:2"), rows(view.graph));
			// A plain search tree gets a single row-header column, the node list; the balance
			// column is added only for balanced trees.
			assertEquals(1, rowHeader(view.graph).getComponentCount());

			TreeVisualizer empty = new TreeVisualizer(new SearchTree());
			assertSame(empty.graphPlaceholder, empty.graphBox.getComponent(0));
			assertEquals("empty tree", empty.graphPlaceholder.getText());
			assertEquals("0", empty.size.getText());
		});
	}

	@Test
	void balanceColumnOnlyForBalancedTrees() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			TreeVisualizer view = new TreeVisualizer(new BalancedTree(1, 2, 3));
			@SuppressWarnings("unchecked")
			JList<WalkRecord> balances = (JList<WalkRecord>) rowHeader(view.graph).getComponent(1);
			String[] texts = new String[3];
			Color[] colors = new Color[3];
			for (int i = 0; i < 3; i++) {
				JLabel cell = (JLabel) balances.getCellRenderer().getListCellRendererComponent(balances,
						balances.getModel().getElementAt(i), i, false, false);
				texts[i] = cell.getText();
				colors[i] = cell.getForeground();
			}
			// Rows read 3, 2, 1: a leaf, then balances 1 and 2.
			assertEquals("0", texts[0]);
			assertEquals("1", texts[1]);
			assertEquals(Color.ORANGE, colors[1]);
			// Inserting 1, 2, 3 in that order makes a right-leaning chain, so the root's height
			// difference is 2, shown in bold red, while 1 is shown in orange.
			assertEquals("<html><b>2", texts[2]);
			assertEquals(Color.RED, colors[2]);
		});
	}

	@Test
	void refreshFlagsChangesAndShowChangesHidesRemovedRows() throws Exception {
		SearchTree tree = new SearchTree(50, 30, 70, 20, 40, 60, 80);
		SwingUtilities.invokeAndWait(() -> {
			TreeVisualizer view = new TreeVisualizer(tree);
			tree.add(65);
			tree.remove(20);
			tree.remove(80);
			view.refresh();
			assertEquals("30", view.min.getText());
			assertEquals("6", view.size.getText());
			// Removed rows stay in place marked -, and 65 appears under 60 marked +, while min and
			// size already describe the tree after the changes.
			assertEquals(List.of("80:2-", "70:1", "65:3+", "60:2", "50:0", "40:2", "30:1", "20:2-"), rows(view.graph));

			// Unticking the box drops the removed rows at once, with no refresh, and keeps the
			// added mark on 65.
			view.showChanges.setSelected(false);
			assertEquals(List.of("70:1", "65:3+", "60:2", "50:0", "40:2", "30:1"), rows(view.graph));
		});
	}

	@Test
	void treeFilledAgainAfterEmptyShowsItsGraph() throws Exception {
		SearchTree tree = new SearchTree(50, 30, 70, 20, 40, 60, 80);
		SwingUtilities.invokeAndWait(() -> {
			TreeVisualizer view = new TreeVisualizer(tree);
			// Root and size are cleared directly, without calling remove.
			tree.root = null;
			tree.size = 0;
			view.refresh();
			assertSame(view.graphPlaceholder, view.graphBox.getComponent(0));
			assertEquals("null", view.min.getText());

			tree.add(5);
			tree.add(3);
			tree.add(8);
			view.refresh();
			assertEquals(1, view.graphBox.getComponentCount());
			assertSame(view.graph, view.graphBox.getComponent(0));
			// The three new nodes come first, marked +, followed by the whole old tree marked -,
			// and the graph is again the box's only child in place of the placeholder.
			assertEquals(List.of("8:1+", "5:0+", "3:1+", "80:2-", "70:1-", "60:2-", "50:0-", "40:2-", "30:1-", "20:2-"),
					rows(view.graph));
		});
	}
}
