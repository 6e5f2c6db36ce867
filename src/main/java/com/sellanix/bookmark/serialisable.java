package com.sellanix.bookmark;

// Marker interface for serialisable objects
public interface serialisable {
}
