package ca.jalrorio.ics124.lab6;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows a tree's graph with its min, max and size, plus a refresh button and a toggle for change
 * highlights.
 */
public class TreeVisualizer extends JPanel {
	private static final long serialVersionUID = 1L;
	private final BinaryTree<?> tree;

	JLabel min;

	JLabel max;

	JLabel size;

	JLabel height;

	JLabel graphPlaceholder;

	JCheckBox showChanges;

	JPanel graphBox;

	NodeVisualizer graph;

	/**
	 * Off the EDT it builds the UI there and opens a frame whose closing exits the JVM, waiting
	 * until done. On the EDT no frame is made.
	 */
	public TreeVisualizer(BinaryTree<?> tree) {
		Objects.requireNonNull(tree);
		this.tree = tree;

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
			buildUI();
		} else {
			try {
				SwingUtilities.invokeAndWait(() -> {
					buildUI();

					JFrame host = new JFrame();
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

	private void buildUI() {
		setLayout(new GridBagLayout());
		GridBagConstraints tc = new GridBagConstraints();

		// place each component after the previous one in row 0.
		tc.gridx = GridBagConstraints.RELATIVE;
		tc.gridy = 0;

		// top level panel automatically takes whatever space is available
		tc.weightx = 1.0;
		tc.weighty = 1.0;
		tc.fill = GridBagConstraints.BOTH;

		graphBox = new JPanel(new BorderLayout());
		graphPlaceholder = new JLabel("empty tree", JLabel.CENTER);

		// construct a larger than otherwise appropriate preferred
		// size so the frame has a "blank" to display at startup.
		Dimension d = graphPlaceholder.getPreferredSize();
		// Ten times the label height and three times its width give the empty view some room at
		// startup.
		d.height *= 10;
		d.width *= 3;
		graphPlaceholder.setPreferredSize(d);
		graphBox.add(graphPlaceholder);
		add(graphBox, tc);

		// The right column keeps its preferred width; the graph takes the extra space.
		tc.weightx = 0;

		JPanel rightCol = new JPanel();
		rightCol.setLayout(new BorderLayout());

		JPanel stats = new JPanel();

		stats.setBorder(BorderFactory.createEmptyBorder(0, 6, 6, 2));
		stats.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.ipadx = 4; // spacing between labels/fields
		c.gridx = 0;
		stats.add(new JLabel("Min:"), c);
		stats.add(new JLabel("Max:"), c);
		stats.add(new JLabel("Size:"), c);

		c.gridx = 1;
		// Row 0 aligns the first value with "Min:". Later values then stack below it.
		c.gridy = 0;
		c.weightx = 1;

		min = new JLabel();
		stats.add(min, c);
		c.gridy = GridBagConstraints.RELATIVE;

		max = new JLabel();
		stats.add(max, c);
		size = new JLabel();
		stats.add(size, c);

		rightCol.add(stats, BorderLayout.NORTH);

		JPanel refreshPanel = new JPanel();
		refreshPanel.setLayout(new BorderLayout());

		showChanges = new JCheckBox("Show changes");
		showChanges.setAlignmentX(JCheckBox.CENTER_ALIGNMENT);
		refreshPanel.add(showChanges, BorderLayout.NORTH);

		JButton refresh = new JButton("Refresh");
		refresh.addActionListener(e -> refresh());
		refresh.setAlignmentX(JButton.CENTER_ALIGNMENT);
		refreshPanel.add(refresh, BorderLayout.SOUTH);

		rightCol.add(refreshPanel, BorderLayout.SOUTH);

		add(rightCol, tc);

		// Fills the graph and statistics for the tree's state at construction.
		refresh();
	}

	public void refresh() {

		// Translate measurement to list events on the Event Thread.
		if (SwingUtilities.isEventDispatchThread()) {
			TreeNode<?, ?> root = tree.rootNode();
			if (root != null) {
				graphBox.remove(graphPlaceholder);

				if (graph != null) {
					graph.refresh(root);
					graphBox.add(graph);
				} else {
					// Created once, on the first non-empty refresh. The balance column is shown
					// only for BalancedBTree trees.
					graph = new NodeVisualizer(root, tree instanceof BalancedBTree);
					graphBox.add(graph);

					// sync tracking with the graph
					showChanges.setSelected(graph.getHighlightChanges());

					// start tracking the state of the toggle and propagating it to the graph
					showChanges.addItemListener(e -> {
						graph.setHighlightChanges(e.getStateChange() == ItemEvent.SELECTED);
					});
				}

				showChanges.setEnabled(true);

				min.setText(tree.min().toString());
				max.setText(tree.max().toString());
				size.setText(String.valueOf(tree.size()));
			} else {
				if (graph != null) {
					graphBox.remove(graph);
				} else {
					showChanges.setEnabled(false);
				}

				graphBox.add(graphPlaceholder);

				min.setText("null");
				max.setText("null");
				size.setText("0");
			}

			// Needed after adding or removing children so the layout is recomputed.
			this.validate();
		} else {
			try {
				// EDT will re-enter this method to do the work
				SwingUtilities.invokeAndWait(() -> {
					this.refresh();
				});
			} catch (InterruptedException e1) {
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e1) {
				throw new RuntimeException(e1);
			}
		}
	}
}
