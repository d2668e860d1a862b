/*
 * Shows a modal SWT dialog where the user picks a keys file and an output file, then writes one
 * output line per key holding the key and an eight-character password built from it. The two
 * browse buttons fill read-only text fields and enable the generate button once both paths are
 * set. That button calls generate, which reads the input line by line and reports success or
 * failure in a message dialog. open runs its own event loop, so it returns only after the dialog
 * shell is closed.
 */
package com.pelviza.packagemanager.ui.dialogs;

import com.pelviza.packagemanager.PackageManagerPlugin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CreateUserPassFile extends Dialog{
	
	private int returnValue = 0;
	
	/**
	 * Hold the chosen keys and output paths; generate reads its paths straight from these fields,
	 * so both must be set before it runs.
	 */
	private Text input;
	private Text output;
	
	/**
	 * Starts disabled and is enabled by either browse listener once both path fields are
	 * non-empty; nothing in the shown code disables it again.
	 */
	private Button generate;
	
	public CreateUserPassFile(Shell shell){
		super(shell);
	}
	
	/**
	 * Builds the widgets on a new application-modal shell under the parent, then runs a
	 * read-and-dispatch loop until that shell is disposed, so the call blocks until the user
	 * closes the dialog and then returns returnValue.
	 */
	public int open(){
		Shell parent = getParentShell();
		
		Shell shell = new Shell(parent,SWT.TITLE|SWT.CLOSE|SWT.BORDER|SWT.APPLICATION_MODAL);
		shell.setText("Create User and Pass File");
		shell.setLayout(new GridLayout(1,false));
		shell.setSize(425,200);
		
		Composite comp = new Composite(shell, SWT.NORMAL);
		comp.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
		comp.setLayout(new GridLayout(3,false));
		
		Label img = new Label(comp, SWT.NORMAL);
		ImageDescriptor descriptor = 
			PackageManagerPlugin.getImageDescriptor("icons/keys_image.png");
		Image icon = descriptor.createImage();
		img.setImage(icon);
		
		Label packagesfound = new Label(comp, SWT.WRAP);
		packagesfound.setText("From this dialog you will be able to generate "
				+ "a User/Password file from the given keys file in order "
				+ "to register them in the apache server.");
		packagesfound.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		Composite buttons = new Composite(shell, SWT.NORMAL);
		buttons.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
		buttons.setLayout(new GridLayout(3,false));
		
		final Label separator1 = new Label(buttons, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,3,1));
		
		Label input_file_label = new Label(buttons, SWT.NORMAL);
		input_file_label.setText("Keys file:");
		input_file_label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		this.input = new Text(buttons, SWT.READ_ONLY|SWT.BORDER);
		this.input.setText("");
		this.input.setEnabled(true);
		this.input.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		final Button browse1 = new Button(buttons, SWT.PUSH);
		browse1.setText("Browse...");
		browse1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false,1,1));
		browse1.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				FileDialog fdiag = new FileDialog(new Shell(),SWT.OPEN);
				fdiag.setText("Select the Keys file");
				String path = fdiag.open();
				// A null path means the chooser was cancelled; the field keeps its earlier value,
				// and the button is enabled only if both fields already hold paths.
				if(path!=null){
					input.setText(path);
					if(output.getText() != null && ! output.getText().equals("")){
						generate.setEnabled(true);
					}
				}
				else{
					if(output.getText() != null && ! output.getText().equals("")
							&& input.getText() != null && !input.getText().equals("")){
						generate.setEnabled(true);
					}
				}
			}
		});
		
		
		Label output_file_label = new Label(buttons, SWT.NORMAL);
		output_file_label.setText("Output file:");
		output_file_label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		this.output = new Text(buttons, SWT.READ_ONLY|SWT.BORDER);
		this.output.setText("");
		this.output.setEnabled(true);
		this.output.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		final Button browse2 = new Button(buttons, SWT.PUSH);
		browse2.setText("Browse...");
		browse2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false,1,1));
		browse2.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				FileDialog fdiag = new FileDialog(new Shell(),SWT.SAVE);
				//If the input text is set
				if(input.getText() != null && !input.getText().equals("")){
					// Start the save chooser in the keys file's folder, taking everything before
					// the last slash on Linux and macOS and before the last backslash elsewhere,
					// e.g. /home/u/keys.txt gives /home/u.
					if(PackageManagerPlugin.isLinux() || PackageManagerPlugin.isMACOS()){
						fdiag.setFilterPath(input.getText().substring(0, input.getText().lastIndexOf("/")));
					}
					else{
						fdiag.setFilterPath(input.getText().substring(0, input.getText().lastIndexOf("\\")));
					}
				}
				fdiag.setFileName("userpasswords");
				fdiag.setText("Select the file to save the User/Passwrod pairs");
				String path = fdiag.open();
				if(path!=null){
					output.setText(path);
					if(input.getText() != null && ! input.getText().equals("")){
						generate.setEnabled(true);
					}
				}
				else{
					if(output.getText() != null && ! output.getText().equals("")
							&& input.getText() != null && !input.getText().equals("")){
						generate.setEnabled(true);
					}
				}
			}
		});
		
		Label separator2 = new Label(buttons, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,3,1));
		
		generate = new Button(buttons, SWT.PUSH|SWT.RIGHT);
		generate.setText("Generate File");
		generate.setEnabled(false);
		generate.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false,3,1));
		generate.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				generate();
			}
		});
		 
		shell.open();
		Display display = parent.getDisplay();
		// Dispatch events until the close button disposes the shell; sleeping when the queue is
		// empty keeps the loop from spinning.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		
		return this.returnValue;
	}
	
	/**
	 * Each non-blank input line yields one output line of the form key, space, password. Any
	 * runtime error while parsing, such as a missing token or a key shorter than sixteen
	 * characters, stops the loop and shows the invalid-key message; lines already written are
	 * still flushed when the writer is closed.
	 */
	public void generate(){
		
		BufferedReader br;
		try {
			br = new BufferedReader(new FileReader(new File(this.input.getText())));
			BufferedWriter bw = new BufferedWriter(new FileWriter(new File(this.output.getText())));
			String line,pass;
			try {
				while((line = br.readLine())!=null)
				{
					if(line.trim().isEmpty()) continue;
					// Lines starting with Dg are tab-separated; the second field holds the key
					// with its first character and everything from the last ')' on dropped, e.g.
					// (0123456789ABCDEF) gives 0123456789ABCDEF.
					if(line.startsWith("Dg")){
						//Read the key and generate the pass
						StringTokenizer st = new StringTokenizer(line,"\t");
						st.nextToken();
						String keylong = st.nextToken();
						String key = keylong.substring(1, keylong.lastIndexOf(")"));
						// The password is eight characters taken from key positions 3, 7, 14, 0,
						// 4, 13, 9 and 15, in that order; for key 0123456789ABCDEF it is 37E04D9F.
						pass =key.substring(3,4)+key.substring(7,8)+key.substring(14,15)+key.substring(0,1)+key.substring(4,5)+key.substring(13,14)+key.substring(9,10)+key.substring(15,16);
						bw.write(key+" "+pass+"\n");
					}
					else{
						// Other lines take the key as the text before the first space; the rest of
						// the line is ignored.
						StringTokenizer st = new StringTokenizer(line," ");
						String key = st.nextToken();
						//Generate pass
						pass =key.substring(3,4)+key.substring(7,8)+key.substring(14,15)+key.substring(0,1)+key.substring(4,5)+key.substring(13,14)+key.substring(9,10)+key.substring(15,16);
						bw.write(key+" "+pass+"\n");
					}
				}
				
				// The writer buffers its output, so the file is only complete once it is flushed
				// and closed here or in the finally block.
				br.close();
				bw.flush();
				bw.close();
				
				MessageDialog.openInformation(new Shell(), "Finished!", "User and passwords file successfully generated!");
				
			} catch (IOException e) {
				MessageDialog.openError(new Shell(), "File not found","Error, file "+this.input.getText()+" does not exist.");
			} catch (RuntimeException e) {
				MessageDialog.openError(new Shell(), "Error","Error, the file "+this.input.getText()+" has a line that is not a valid key.");
			} finally {
				// Runs on every path out of the inner try, so both streams are closed even after a
				// parse or read error; on success these repeat the closes above.
				br.close();
				bw.close();
			}
			
		} catch (FileNotFoundException e) {
			// Reached when opening the input reader or the output writer fails, before any line is
			// read.
			MessageDialog.openError(new Shell(), "Input/Output Error","Error, there was an input/output error with the file "+this.input.getText()+"\n"+e.getMessage());
		} catch (IOException e) {
			// Remaining I/O failures come from opening the writer or from the closes in the
			// finally block.
			MessageDialog.openError(new Shell(), "Input/Output Error","Error, there was an input/output error with the file "+this.output.getText()+"\n"+e.getMessage());
			PackageManagerPlugin.debugPrintStackTrace(e);
		}
		
	}
	
}
