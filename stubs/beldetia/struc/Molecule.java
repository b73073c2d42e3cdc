// Stand-in for the maker's class of the same name, on a CDK IAtomContainer; see README.md.
package beldetia.struc;

import org.openscience.cdk.interfaces.IAtomContainer;

public class Molecule {

    private final IAtomContainer container;

    public Molecule(IAtomContainer container) {
        this.container = container;
    }

    public IAtomContainer getContainer() {
        return container;
    }

    public int getAtomCount() {
        return container.getAtomCount();
    }

    public MolAtom getAtom(int index) {
        return new MolAtom(container, container.getAtom(index));
    }
}
