// Stand-in for the platform (not the real implementation): a node of a tree a connector visits.
package com.bradato.connector.visitor;

/**
 * A node of a tree that a connector visits (a folder, a file, a directory entry). The stand-in's
 * histories record visits by node id only, so the type carries no members.
 */
public interface TreeNode {
}
