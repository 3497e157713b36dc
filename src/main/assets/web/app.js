// The offline purchases page: adds purchases, lists them, keeps them in localStorage, and exports
// and imports them as a JSON list of {item, amount}.
(function () {
    'use strict';
    var storageKey = 'billy-purchases';
    var list = document.getElementById('purchases');
    var error = document.getElementById('error');

    function load() {
        try {
            var saved = JSON.parse(localStorage.getItem(storageKey) || '[]');
            return isPurchaseList(saved) ? saved : [];
        } catch (e) {
            return [];
        }
    }

    var purchases = load();

    function isPurchaseList(value) {
        return Array.isArray(value) && value.every(function (entry) {
            return entry !== null && typeof entry === 'object' && typeof entry.item === 'string' &&
                typeof entry.amount === 'number' && isFinite(entry.amount);
        });
    }

    function show() {
        list.textContent = '';
        purchases.forEach(function (entry) {
            var row = document.createElement('li');
            row.textContent = entry.item + ': ' + entry.amount.toFixed(2);
            list.appendChild(row);
        });
    }

    function save() {
        localStorage.setItem(storageKey, JSON.stringify(purchases));
        show();
    }

    document.getElementById('add').addEventListener('submit', function (event) {
        event.preventDefault();
        var item = document.getElementById('item');
        var amount = document.getElementById('amount');
        purchases.push({ item: item.value.trim(), amount: Number(amount.value) });
        item.value = '';
        amount.value = '';
        error.textContent = '';
        save();
    });

    document.getElementById('export').addEventListener('click', function () {
        var blob = new Blob([JSON.stringify(purchases, null, 2)], { type: 'application/json' });
        var link = document.createElement('a');
        link.href = URL.createObjectURL(blob);
        link.download = 'billy-purchases.json';
        // The link is in the document while it is clicked, so a listener on the document sees it.
        document.body.appendChild(link);
        link.click();
        link.remove();
        setTimeout(function () { URL.revokeObjectURL(link.href); }, 60000);
    });

    document.getElementById('import').addEventListener('change', function (event) {
        var file = event.target.files && event.target.files[0];
        if (!file) return;
        var reader = new FileReader();
        reader.onload = function () {
            try {
                var imported = JSON.parse(reader.result);
                if (!isPurchaseList(imported)) throw new Error('not a purchase list');
                purchases = imported;
                error.textContent = '';
                save();
            } catch (e) {
                error.textContent = file.name + ' is not a Billy purchase list.';
            }
        };
        reader.onerror = function () { error.textContent = 'Could not read ' + file.name + '.'; };
        reader.readAsText(file);
        event.target.value = '';
    });

    show();
})();
