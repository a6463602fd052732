package graph;

/** Parameter type of CompatUtils' comparison hooks. */
public class Range {
}
