package ca.jalrorio.ics124.lab6;

class WalkRecord {
    // The current node being displayed.
    TreeNode<?, ?> subject;
    // The node's parent (or null).
    TreeNode<?, ?> parent;
    // The subject's left child (or null).
    TreeNode<?, ?> left;
    // The subject's right child (or null).
    TreeNode<?, ?> right;
    // The subject's balance value.
    int balance = 0;
    // The subject's depth from its root.
    int depth = 0;
    // The content of the subject.
    String content;

    // Change and error flags.

    boolean parentChanged = false;
    boolean justAdded = false;
    boolean justRemoved = false;
    boolean balanceChanged = false;

    /**
     * Like the change flags, these start false, so a new record reports no cycle, throw or parent
     * mismatch until one of them is set.
     */
    boolean leftCycle = false;
    boolean rightCycle = false;
    boolean leftThrows = false;
    boolean rightThrows = false;
    boolean parentThrows = false;
    boolean contentThrows = false;
    boolean parentMismatch = false;
}
