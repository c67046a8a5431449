/*
 * A subclass of CardConfig that adds nothing, so it keeps every inherited default as it is.
 */
package com.garraro.reader.Models;

public class MyKadConfig extends CardConfig {
}
