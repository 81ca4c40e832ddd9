/*
 * Wraps the fragment_replica_reader_component tree, a FrameLayout root holding a PdfViewer.
 * inflate builds the tree, adds it to parent only when asked, and passes the root to bind. bind
 * requires the pdf_view child and stores it with the root.
 */
package com.ixtazo.minolix_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.modules.reader_v4.view.PdfViewer;

public final class FragmentReplicaReaderComponentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Located under R.id.pdf_view. The field name is that id in camel case.
   */
  @NonNull
  public final PdfViewer pdfView;

  private FragmentReplicaReaderComponentBinding(@NonNull FrameLayout rootView,
      @NonNull PdfViewer pdfView) {
    this.rootView = rootView;
    this.pdfView = pdfView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReplicaReaderComponentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReplicaReaderComponentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_replica_reader_component, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReplicaReaderComponentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pdf_view;
      // The lookup assigns straight to a PdfViewer variable. If the view under this id is some
      // other class, a ClassCastException occurs instead of the missing-view error.
      PdfViewer pdfView = ViewBindings.findChildViewById(rootView, id);
      if (pdfView == null) {
        break missingId;
      }

      // Reached only after pdf_view was found. The root must also be a FrameLayout for this cast
      // to succeed.
      return new FragmentReplicaReaderComponentBinding((FrameLayout) rootView, pdfView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
