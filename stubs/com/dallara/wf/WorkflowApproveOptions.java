/*
 * Stand-in for the workflow library (not the vendor's code).
 */
package com.dallara.wf;

/**
 * Options of an approval; the stand-in offers none beyond the defaults.
 */
public class WorkflowApproveOptions {
}
