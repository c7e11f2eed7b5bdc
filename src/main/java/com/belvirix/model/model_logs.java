package com.belvirix.model;

/**
 * The log model that LogHelper holds for its logs; it carries no state of its own.
 */
public class model_logs {
}
