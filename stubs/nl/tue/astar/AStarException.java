// Stand-in for the A* search library of the process-mining host: the failure of an alignment search.
package nl.tue.astar;

public class AStarException extends Exception {
}
