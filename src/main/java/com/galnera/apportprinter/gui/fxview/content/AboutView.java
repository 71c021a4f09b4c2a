/*
 * Fills the about screen's three labels when bindings are set up: the running version read from
 * the Spring environment, a fixed product description and fixed support contact lines.
 */
package com.galnera.apportprinter.gui.fxview.content;

import com.galnera.apportprinter.gui.fxview.View;

import java.util.StringJoiner;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import javax.inject.Inject;

import org.springframework.core.env.Environment;

public class AboutView extends View {

	@Inject
	private Environment environment;

	@FXML
	private Label currentVersionText;

	@FXML
	private Label releaseNotes;

	@FXML
	private Label supportInfoLabel;

	@Override
	public void initBindings() {
		currentVersionText.setText("Current version: " + environment.getProperty("apportprinter.current.version"));
		releaseNotes.setText(buildReleaseNotes());
		supportInfoLabel.setText(buildInfoText());
	}

	/**
	 * Joins with an empty delimiter, so the trailing space in each fragment is what separates the
	 * words, and the two newlines put the final fragment in its own paragraph.
	 */
	private String buildReleaseNotes() {
		StringJoiner sj = new StringJoiner("");
		sj.add("ApportPrinter helps you streamline your workflow ");
		sj.add("through a simple installation. Print a consignment ");
		sj.add("from your Delivery Management system and ApportPrinter ");
		sj.add("will print the freight documents directly on your ");
		sj.add("predefined printer, instead of going through Adobe Reader. \n\n");
		sj.add("Bundled Java version 1.17.5");

		return sj.toString();
	}

	/**
	 * Lines are joined with newlines, and the first line carries its own extra newline, which
	 * leaves a blank line before the contact details.
	 */
	private String buildInfoText() {
		StringJoiner sj = new StringJoiner("\n");
		sj.add("Need to get in contact with Example Vendor Customer Service?\n");
		sj.add("Telephone: +00 0 - 000 00 00");
		sj.add("E-mail: support@vendor.example");

		return sj.toString();
	}
}
