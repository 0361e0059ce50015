/*
 * An event class with no fields; posting it carries only its type.
 */
package com.talneren.lycat.ui.event;

public class MbitEvent {
}
