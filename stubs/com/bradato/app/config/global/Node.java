// Stand-in for the platform (not the real implementation): the node a configuration is applied on.
package com.bradato.app.config.global;

/**
 * A node of the platform; the stand-in runs everything on one node.
 */
public class Node {

    private final String name;

    public Node(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
